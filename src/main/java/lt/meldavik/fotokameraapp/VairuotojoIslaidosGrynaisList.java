/*
 * Shows one trip sheet's cash expense receipts and opens the editor to add or change them.
 * onCreate resolves the trip sheet from k_lapas_Id or reiso_nr, fills the title, truck and driver,
 * wires the add button and draws the list. onResume rebuilds the top menu and the back button to
 * the trip sheet, then reloads the receipts with vairuotojo_islaidos_grynais.getAll(reiso_nr) and
 * redraws them through rodyti_sarasa. Each row's fields open VairuotojoIslaidosGrynais with that
 * receipt's Id, and the add button opens it without one.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.sync.islaidu_tipai;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.sync.valiuta;
import lt.meldavik.fotokameraapp.db.vairuotojo_islaidos_grynais;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

public class VairuotojoIslaidosGrynaisList extends AppCompatActivity {
  int reiso_nr;
  long k_lapas_Id;

  /**
   * islaidos is filled in onCreate and again in onResume, which follows it, so the list is drawn
   * twice on first start; rodyti_sarasa clears the list first.
   */
  List<vairuotojo_islaidos_grynais> islaidos;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_islaidos_grynais_list);

    Intent intent = getIntent();
    reiso_nr = intent.getIntExtra("reiso_nr", 0);
    k_lapas_Id = intent.getLongExtra("k_lapas_Id", 0);

    // With neither value, onCreate stops before setting the title, the add button or the list.
    if (reiso_nr == 0 && k_lapas_Id == 0) {return;}

    // Whichever of the two was passed, the trip sheet gives the other.
    keliones_lapas kelionesLapas = keliones_lapas.getByRowId(k_lapas_Id);
    if (kelionesLapas == null) {kelionesLapas = keliones_lapas.getPartById(reiso_nr);}
    if (kelionesLapas != null) {
      // Both fields are overwritten from the sheet so that the add intent, the row intents and the
      // back button all carry matching values.
      reiso_nr = kelionesLapas.reiso_nr;
      k_lapas_Id = kelionesLapas.getId();
      // A non-empty driver-entered id titles the sheet and gets the expenses label only on
      // tablets; otherwise the trip name and label are used.
      if (kelionesLapas.ivede_savo_id != null &&
          !kelionesLapas.ivede_savo_id.equals("")) {
        ((TextView) findViewById(R.id.islaidosGrynaisTitle)).setText(kelionesLapas.ivede_savo_id + " (Įvesta ranka) (Sukurta vairuotojo)" + (!getResources().getBoolean(R.bool.isTablet) ? "" : " • " + getString(R.string.islaidosGrynais)));
      } else {
        ((TextView) findViewById(R.id.islaidosGrynaisTitle)).setText(kelionesLapas.reiso_pavadinimas + " • " + getString(R.string.islaidosGrynais));
      }

      ((TextView) findViewById(R.id.masina)).setText(kelionesLapas.vilkiko_nr);

      if (kelionesLapas.vairuotojas != null) {
        ((TextView) findViewById(R.id.vairuotojas)).setText(kelionesLapas.vairuotojas.replace("false", ""));
      } else {
        ((TextView) findViewById(R.id.vairuotojas)).setText("");
      }
    }

    findViewById(R.id.new_islaidos).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(VairuotojoIslaidosGrynaisList.this, VairuotojoIslaidosGrynais.class);
        intent.putExtra("reiso_nr", reiso_nr);
        intent.putExtra("k_lapas_Id", k_lapas_Id);
        startActivity(intent);
      }
    });

    // On phones, the info block is stacked vertically.
    if (!getResources().getBoolean(R.bool.isTablet)) {
      ((LinearLayout) findViewById(R.id.info_div)).setOrientation(LinearLayout.VERTICAL);
    }

    islaidos = vairuotojo_islaidos_grynais.getAll(reiso_nr);
    rodyti_sarasa();
  }

  void rodyti_sarasa() {
    LinearLayout list = (LinearLayout) findViewById(R.id.islaidos_grynais_list);
    // The list is cleared so each call redraws the header and rows once.
    list.removeAllViews();

    LinearLayout header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.islaidos_grynais_k_pasirinkimas_header, null);
    list.addView(header);

    for (vairuotojo_islaidos_grynais islaidu : islaidos) {
      LinearLayout kvitoBlock = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.islaidos_grynais_k_pasirinkimas, null);
      list.addView(kvitoBlock);

      TextView kvito_data = (TextView) kvitoBlock.findViewById(R.id.kvito_data);
      TextView islaidu_tipas = (TextView) kvitoBlock.findViewById(R.id.islaidu_tipas);
      TextView salies_sutrumpinimas = (TextView) kvitoBlock.findViewById(R.id.salies_sutrumpinimas);
      TextView kiekis_litrai = (TextView) kvitoBlock.findViewById(R.id.kiekis_litrai);
      TextView suma_su_pvm = (TextView) kvitoBlock.findViewById(R.id.suma_su_pvm);
      TextView valiuta_ = (TextView) kvitoBlock.findViewById(R.id.valiuta);
      ImageButton button = (ImageButton)kvitoBlock.findViewById(R.id.imageButton);

      // The date, type, country, quantity, sum, currency and image button all open the same
      // receipt.
      click(islaidu.getId(), islaidu.reiso_nr, kvito_data, islaidu_tipas, salies_sutrumpinimas, kiekis_litrai, suma_su_pvm, valiuta_, button);

      // Truncated type names end with a shorter dot suffix on phones than on tablets.
      String tabletDot = (!getResources().getBoolean(R.bool.isTablet) ? ".." : ". .  ");

      String tipo_pavadinimas = islaidu_tipai.pavadinimas(islaidu.islaidu_id, getText(R.string.language).toString());
      // The substring end is length - (length - 12), which is 12. For example, a 15-character name
      // keeps its first 12 characters plus the suffix.
      if (tipo_pavadinimas.length() > 12) {
        tipo_pavadinimas = tipo_pavadinimas.substring(0, tipo_pavadinimas.length() - (tipo_pavadinimas.length() - 12)) + tabletDot;
      }

      kvito_data.setText(new dataFixer().unixToOnlyDate(islaidu.kvito_data));
      islaidu_tipas.setText(tipo_pavadinimas);
      salies_sutrumpinimas.setText(salys.trumpinys(islaidu.salies_id));
      // String.format uses the default locale, so 12.345 shows as 12.3 or 12,3 depending on the
      // device.
      kiekis_litrai.setText(String.format("%.1f", islaidu.kiekis_viso));
      suma_su_pvm.setText(String.format("%.1f", islaidu.suma_su_pvm_valiuta));
      valiuta_.setText(valiuta.pavadinimas(islaidu.valiutos_id, getText(R.string.language).toString()));

    }

  }

  /**
   * Attaches one listener to each given view. id and reiso_nr are fixed per row, while k_lapas_Id
   * is read from the field when the view is clicked.
   */
  void click(final long id, final int reiso_nr, View ... view) {
    for (View v : view) {
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(VairuotojoIslaidosGrynaisList.this, VairuotojoIslaidosGrynais.class);
          intent.putExtra("Id", id);
          intent.putExtra("reiso_nr", reiso_nr);
          intent.putExtra("k_lapas_Id", k_lapas_Id);
          startActivity(intent);
        }
      });
    }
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

    // The back button always targets the trip sheet by k_lapas_Id, even when onCreate left it at
    // zero.
    top_buttons.bottomBackButton(
        (RelativeLayout) findViewById(R.id.main_layout),
        (Button) findViewById(R.id.go_back_button),
        VairuotojoKelionesLapasAct.class, "k_lapas_Id", k_lapas_Id
    );

    // Reloading on every resume makes receipts added or edited in the editor appear on return.
    islaidos = vairuotojo_islaidos_grynais.getAll(reiso_nr);
    rodyti_sarasa();
  }

}
