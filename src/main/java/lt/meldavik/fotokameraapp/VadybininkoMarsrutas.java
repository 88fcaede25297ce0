/*
 * Shows the details of one leg between two route points that the list screen passes in as intent
 * extras. onCreate copies the leg's ids and distances into fields. onResume builds the shared top
 * menu, then a back button to VadybininkoMarsrutasList that carries whichever of reiso_nr or
 * route_id is positive, and then calls piesti. piesti loads both points with
 * mapDataArray.getFullRoute and fills the from and to country, address, date, odometer, planned
 * and driven km, tonnage and note views. If an id is missing or a point is not found, it shows a
 * toast and opens VairuotojoKelionesLapasListas instead.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

public class VadybininkoMarsrutas extends AppCompatActivity {
  /**
   * reiso_nr and route_id pick the back target in onResume, with reiso_nr checked first; piesti
   * treats both being zero as an error.
   */
  int reiso_nr;
  int route_id;
  int first_st_id;
  int second_st_id;
  double km_between;
  int odo_km_between;

  @Override
  public void onResume() {
    super.onResume();

    // The trips button is disabled before topMenu receives it.
    findViewById(R.id.trips).setEnabled(false);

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
      // A trip leg returns to the list keyed by reiso_nr, so the list reloads the same trip.
      top_buttons.bottomBackButton(
          (RelativeLayout) findViewById(R.id.activity_vadybininko_marsrutas),
          (Button) findViewById(R.id.go_back_button),
          VadybininkoMarsrutasList.class, "reiso_nr", reiso_nr
      );
    } else if (route_id > 0) {
      // A route leg returns keyed by route_id; when both ids are zero, no back button is set up.
      top_buttons.bottomBackButton(
          (RelativeLayout) findViewById(R.id.activity_vadybininko_marsrutas),
          (Button) findViewById(R.id.go_back_button),
          VadybininkoMarsrutasList.class, "route_id", route_id
      );
    }

    piesti();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vadybininko_marsrutas);

    Intent intent = getIntent();
    // Every extra defaults to 0 when absent, and piesti relies on that to detect a missing value.
    reiso_nr = intent.getIntExtra("reiso_nr", 0);
    route_id = intent.getIntExtra("route_id", 0);
    first_st_id = intent.getIntExtra("first_st_id", 0);
    second_st_id = intent.getIntExtra("second_st_id", 0);
    km_between = intent.getDoubleExtra("km_between", 0);
    odo_km_between = intent.getIntExtra("odo_km_between", 0);
  }

  /**
   * Compares the display's width and height: equal sides give square, a narrower width gives
   * portrait, and anything else gives landscape. For example, 1080 by 1920 gives portrait.
   */
  public int getScreenOrientation() {
    Display getOrient = getWindowManager().getDefaultDisplay();
    int orientation = Configuration.ORIENTATION_UNDEFINED;
    if (getOrient.getWidth() == getOrient.getHeight()) {
      orientation = Configuration.ORIENTATION_SQUARE;
    } else {
      if (getOrient.getWidth() < getOrient.getHeight()) {
        orientation = Configuration.ORIENTATION_PORTRAIT;
      } else {
        orientation = Configuration.ORIENTATION_LANDSCAPE;
      }
    }
    return orientation;
  }

  void piesti() {
    int screenOrientation = getScreenOrientation();
    // Landscape lays both groups side by side; every other value stacks them.
    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      ((LinearLayout) findViewById(R.id.tonos_pastabos_)).setOrientation(LinearLayout.HORIZONTAL);
      ((LinearLayout) findViewById(R.id.vericalHorizontal)).setOrientation(LinearLayout.HORIZONTAL);
    } else {
      ((LinearLayout) findViewById(R.id.vericalHorizontal)).setOrientation(LinearLayout.VERTICAL);
      ((LinearLayout) findViewById(R.id.tonos_pastabos_)).setOrientation(LinearLayout.VERTICAL);
    }

    // The screen fails if both the trip and route ids are zero, or if either point id is zero. For
    // example, route_id 5 with first_st_id 3 and second_st_id 0 still fails.
    if ((reiso_nr == 0 && route_id == 0) || first_st_id == 0 || second_st_id == 0) {
      alert.toast(this, "Klaida! {Reiso nr: " +reiso_nr+ "}, {St. id: " +first_st_id+ "}, {St. id2: " + second_st_id + "}");
      startActivity(new Intent(this, VairuotojoKelionesLapasListas.class));
      // Returning here leaves all detail views unfilled and no save listener attached.
      return;
    }

    // Each point is loaded by its own row id, and both are needed to fill the two halves of the
    // screen.
    mapDataArray rr = new mapDataArray().getFullRoute(first_st_id);
    mapDataArray rr2 = new mapDataArray().getFullRoute(second_st_id);

    if (rr == null || rr2 == null) {
      alert.toast(this, "Klaida! Vienas iš maršruto taškų nerastas duomenų bazėje!");
      startActivity(new Intent(this, VairuotojoKelionesLapasListas.class));
      return;
    }

    ((TextView) findViewById(R.id.salis_is)).setText(salys.pavadinimas(rr.salies_id, getString(R.string.language)));
    ((TextView) findViewById(R.id.adresas_is)).setText(rr.address);

    // A date at or below this threshold leaves the date view as laid out, so a zero date shows
    // nothing.
    if (rr.date > 1451606400) {
      ((TextView) findViewById(R.id.data_is)).setText(new dataFixer().unixToOnlyDate(rr.date) + " " + new dataFixer().unixToOnlyTime(rr.date));
    }

    ((TextView) findViewById(R.id.spidometras_is)).setText(rr.odo_km + "");

    ((TextView) findViewById(R.id.salis_i)).setText(salys.pavadinimas(rr2.salies_id, getString(R.string.language)));
    ((TextView) findViewById(R.id.adresas_i)).setText(rr2.address);

    if (rr2.date > 1451606400) {
      ((TextView) findViewById(R.id.data_i)).setText(new dataFixer().unixToOnlyDate(rr2.date) + " " + new dataFixer().unixToOnlyTime(rr2.date));
    }

    ((TextView) findViewById(R.id.spidometras_i)).setText(rr2.odo_km + "");

    ((TextView) findViewById(R.id.suplanuoti_km)).setText(km_between + "");
    ((TextView) findViewById(R.id.nuvaziuota_km)).setText(odo_km_between + "");
    ((TextView) findViewById(R.id.tonos_vair)).setText((rr.tonos_vadyb == 0 ? "" : rr.tonos_vadyb) + "");
    ((EditText) findViewById(R.id.pastabos_vair)).setText(rr.vairuotojoPastabos);

    findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

  }

}
