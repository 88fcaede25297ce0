/*
 * Lists the legs of one trip (by reiso_nr) or one route (by route_id), one row per leg, comparing
 * planned and driven km. onCreate reads the ids from the intent. Each onResume rebuilds the top
 * menu and back button and calls rodyti_sarasa, which reloads the points and redraws the list from
 * scratch. Each row pairs point i with point i+1, so n points give n-1 rows. A row's edit button
 * opens VadybininkoMarsrutas with both point ids, that leg's km and the same reiso_nr and
 * route_id.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.sync.salys;

public class VadybininkoMarsrutasList extends AppCompatActivity {
  int reiso_nr;
  int route_id;
  /**
   * k_lapas_Id is only forwarded to the back button on the trip path.
   */
  long k_lapas_Id = 0;

  /**
   * points stays null when neither id is positive, and then only the header row is drawn.
   */
  List<mapDataArray> points = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vadybininko_marsrutas_list);

    Intent intent = getIntent();
    reiso_nr = intent.getIntExtra("reiso_nr", 0);
    route_id = intent.getIntExtra("route_id", 0);
    k_lapas_Id = intent.getLongExtra("k_lapas_Id", 0);
  }

  @Override
  public void onResume() {
    super.onResume();

		//viršuje linear layout su mygtukais
    topLinearLayout top_buttons = new topLinearLayout(this, this,
        (LinearLayout) findViewById(R.id.neraInternetoLayout),
        (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout),
        (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
        (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout))
        .topMenu(
			(Button) findViewById(R.id.returnChat),
			(Button) findViewById(R.id.returnPhotos),
			(Button) findViewById(R.id.openRoutes),
			(Button) findViewById(R.id.trips)
		);

    //apačioje buttonas grįžti atgal
    if (reiso_nr > 0) {
      // A trip list goes back to its trip sheet, identified by k_lapas_Id.
      top_buttons.bottomBackButton(
          (RelativeLayout) findViewById(R.id.main_layout),
          (Button) findViewById(R.id.go_back_button),
          VairuotojoKelionesLapasAct.class, "k_lapas_Id", k_lapas_Id
      );
    } else if (route_id > 0) {
      top_buttons.bottomBackButton(
          (RelativeLayout) findViewById(R.id.main_layout),
          (Button) findViewById(R.id.go_back_button),
          ActivityRoute.class, "AAA", 0
      );
    }

    rodyti_sarasa();
  }

  void rodyti_sarasa() {
    // When both ids are positive, the trip number wins, here and in the back button choice.
    if (reiso_nr > 0) {
      points = new mapDataArray().getFullRoute_pagalReisoNr(reiso_nr);
    } else if (route_id > 0) {
      points = new mapDataArray().getFullRoute_pagalMarsrutoId(route_id, true);
    }

    View nera_marsrutu = findViewById(R.id.nera_marsrutu);
    // The no-routes view is hidden on every pass, even when points is null or empty.
    nera_marsrutu.setVisibility(LinearLayout.GONE);

    LinearLayout list = (LinearLayout) findViewById(R.id.VadybininkoMarsrutasListas);
    // Clearing first keeps repeated onResume calls from stacking duplicate rows.
    list.removeAllViews();

    // The header reuses the row layout, with its edit button hidden.
    LinearLayout headerBlock = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vadybininko_marsrutas_list_block, null);
    list.addView(headerBlock);
    headerBlock.findViewById(R.id.redaguoti).setVisibility(LinearLayout.GONE);

    if (points != null) {

      int total = points.size();
      // Stopping at total - 1 keeps i + 1 in range; with zero or one point, no leg rows are drawn.
      for (int i = 0; i < total - 1; i++) {
        LinearLayout rowBlock = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vadybininko_marsrutas_list_block, null);
        list.addView(rowBlock);

        // Addresses are cut to 10 characters in place and null becomes a space, so point i+1 is
        // already short when it becomes point i in the next pass.
        if (points.get(i).address == null) {
          points.get(i).address = " ";
        } else if (points.get(i).address.length() > 10) {
          points.get(i).address = points.get(i).address.substring(0, 10);
        }

        if (points.get(i + 1).address == null) {
          points.get(i + 1).address = " ";
        } else if (points.get(i + 1).address.length() > 10) {
          points.get(i + 1).address = points.get(i + 1).address.substring(0, 10);
        }

        // Planned against actual distance as a percent of their mean, floored to one decimal. For
        // example, km 100 and odo_km 90 give 10/95*100 = 10.526, shown as 10.5. Flooring rounds
        // negatives down, so -2.35 becomes -2.4. Both at zero give 0.
        double skirtumas = (points.get(i).km + points.get(i).odo_km) == 0 ? 0 : Math.floor(((points.get(i).km - points.get(i).odo_km) / ((points.get(i).km + points.get(i).odo_km) / 2) * 100) * 10) / 10;

        ((TextView) rowBlock.findViewById(R.id.IS)).setText(salys.trumpinys(points.get(i).salies_id) + " " + points.get(i).address);
        ((TextView) rowBlock.findViewById(R.id.I)).setText(salys.trumpinys(points.get(i + 1).salies_id) + " " + points.get(i + 1).address);
        ((TextView) rowBlock.findViewById(R.id.km_planas)).setText(Math.floor(points.get(i).km) + "");
        ((TextView) rowBlock.findViewById(R.id.km_faktas)).setText(Math.floor(points.get(i).odo_km) + "");
        ((TextView) rowBlock.findViewById(R.id.Skirtumas)).setText("(" + skirtumas + "%)");

        if (skirtumas > 3.0) {
          ((TextView) rowBlock.findViewById(R.id.Skirtumas)).setTextColor(Color.parseColor("#7baa49"));
        } else if (skirtumas < -3) {
          ((TextView) rowBlock.findViewById(R.id.Skirtumas)).setTextColor(Color.parseColor("#a20000"));
        }

        ((TextView) rowBlock.findViewById(R.id.tonos)).setText(points.get(i).tonos_vadyb + "");

        // The listener needs a final copy of i to find this row's two points when clicked.
        final int o = i;
        rowBlock.findViewById(R.id.redaguoti).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(VadybininkoMarsrutasList.this, VadybininkoMarsrutas.class);

            // The detail screen reloads each point from these row ids.
            intent.putExtra("first_st_id", points.get(o)._id);
            intent.putExtra("second_st_id", points.get(o + 1)._id);
            // The detail shows this row's own planned (floored) and driven km of the leg.
            intent.putExtra("km_between", Math.floor(points.get(o).km));
            intent.putExtra("odo_km_between", points.get(o).odo_km);

            // Both ids are sent so the detail's back button can return here with the same key.
            intent.putExtra("reiso_nr", reiso_nr);
            intent.putExtra("route_id", route_id);
            startActivity(intent);
          }
        });
      }
    }
  }

}
