/*
 * Shows the stored keliones_lapas records as a list of inflated rows, one of two groups at a time
 * picked by the record's aktualus value, 0 or 1. onResume reloads all records into visi and shows
 * group 0, and the two buttons switch between groups by calling loader on that cached list. Each
 * row's edit control opens VairuotojoKelionesLapasAct for that record, and sukurti_nauja_k_lapa
 * saves a new record before opening the same activity for it.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import lt.meldavik.fotokameraapp.db.keliones_lapas;

public class VairuotojoKelionesLapasListas extends AppCompatActivity {

    /**
     * Filled only in onResume, so switching groups with the buttons filters this list without
     * reading storage again.
     */
    List<keliones_lapas> visi;

    Button vykdomi, ivykditi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keliones_lapas_listas);

        vykdomi = (Button)findViewById(R.id.vykdomi_);
        ivykditi = (Button)findViewById(R.id.ivykditi_);

        vykdomi.setEnabled(false);


        vykdomi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the aktualus == 0 group and disables its own button so that only the other
                // group's button can be pressed.
                loader(0);
                vykdomi.setEnabled(false);
                ivykditi.setEnabled(true);
            }
        });

        ivykditi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader(1);
                vykdomi.setEnabled(true);
                ivykditi.setEnabled(false);
            }
        });
    }

    public void onResume(){
        super.onResume();

        // The trips button of the top menu is disabled on this screen, while topLinearLayout wires
        // the other menu buttons and status layouts.
        findViewById(R.id.trips).setEnabled(false);

        topLinearLayout tp = new topLinearLayout(this, this,
                (LinearLayout)findViewById(R.id.neraInternetoLayout),
                (LinearLayout)findViewById(R.id.yraAtnaujinimaiLayout),
                (LinearLayout)findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout)findViewById(R.id.yra_neisiustu_fotoLayout)
        );
        tp.topMenu((Button) findViewById(R.id.returnChat),
                (Button) findViewById(R.id.returnPhotos),
                (Button) findViewById(R.id.openRoutes),
                (Button) findViewById(R.id.trips)
        );

        // Each resume returns to group 0, so the button states are set to match the loader(0) call
        // below.
        vykdomi.setEnabled(false);
        ivykditi.setEnabled(true);

        // Reloading here makes changes saved in the opened edit activity show up after returning
        // to this screen.
        visi = keliones_lapas.getAll();
        loader(0);
    }

    protected void loader(int aktualus){
        // A null or empty list only clears the rows already shown.
        if(visi == null || (visi != null && visi.size() == 0)){
            ((LinearLayout)findViewById(R.id.kelionesLapoListas)).removeAllViews();
            return;
        }

        LinearLayout listas = (LinearLayout)findViewById(R.id.kelionesLapoListas);
        listas.removeAllViews();

        for(final keliones_lapas lapas : visi){
            // Only records whose aktualus equals the argument get a row; with loader(1), a record
            // with aktualus 0 is skipped.
            if(lapas.aktualus != aktualus)
                continue;

            LinearLayout blokas = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.keliones_lapas_listai_blokas, null);

            listas.addView(blokas);

            // The title is set only when reiso_pavadinimas is non-empty; a non-empty ivede_savo_id
            // takes precedence, then a nonzero sukurtas_vairuotojo shows the record id, and
            // otherwise reiso_pavadinimas itself is shown.
            if(lapas.reiso_pavadinimas != null && lapas.reiso_pavadinimas.length() > 0 ){
                if(lapas.ivede_savo_id != null && !lapas.ivede_savo_id.equals(""))
                    ((TextView) blokas.findViewById(R.id.klapo_pavadinimas)).setText(lapas.ivede_savo_id + " (Įvesta ranka) (Sukurta vairuotojo)");
                else if(lapas.sukurtas_vairuotojo != 0)
                    ((TextView) blokas.findViewById(R.id.klapo_pavadinimas)).setText(lapas.getId() + " (Sukurta vairuotojo)");
                else
                    ((TextView) blokas.findViewById(R.id.klapo_pavadinimas)).setText(lapas.reiso_pavadinimas);
            }
            if(lapas.vilkiko_nr != null)
                ((TextView) blokas.findViewById(R.id.masina)).setText(lapas.vilkiko_nr);
            else
                blokas.findViewById(R.id.masina).setVisibility(View.GONE);

            if(lapas.vairuotojas != null){
                String vair2 = "";
                // A second driver is appended after a comma, and any "false" text is stripped from
                // the first driver's value.
                if(lapas.vairuotojas2 != null && lapas.vairuotojas2.length() > 0)
                    vair2 = ",  " + lapas.vairuotojas2;
                ((TextView) blokas.findViewById(R.id.vairuotojas)).setText(lapas.vairuotojas.replace("false", "") + vair2);
            }
            else
                blokas.findViewById(R.id.vairuotojas).setVisibility(View.GONE);


            // lapas is final so each row's listener opens its own record, passing both reiso_nr
            // and the record id.
            blokas.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(VairuotojoKelionesLapasListas.this, VairuotojoKelionesLapasAct.class);
                    in.putExtra("reiso_nr", lapas.reiso_nr);
                    in.putExtra("k_lapas_Id", lapas.getId());
                    startActivity(in);
                }
            });
            //tablety ikonele
            if(getResources().getBoolean(R.bool.isTablet)){
                // On tablets the edit control's layout width is set to 150 pixels.
                LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) blokas.findViewById(R.id.edit).getLayoutParams();
                params.width = 150;
                blokas.findViewById(R.id.edit).setLayoutParams(params);
            }
        }
    }

    public void sukurti_nauja_k_lapa(View v){
        keliones_lapas tuscias = new keliones_lapas();
        tuscias.reiso_nr = -1;
        tuscias.sukurtas_vairuotojo = 1;
        // The first save gives the record its id, and the second stores a name built from it, so
        // id 42 gives "42 (Sukurta vairuotojo)".
        tuscias.save();
        Long id = tuscias.getId();
        tuscias.reiso_pavadinimas = id + " (Sukurta vairuotojo)";
        tuscias.save();

        // Only the record id is passed, because this record's reiso_nr is the -1 set above.
        Intent in = new Intent(this, VairuotojoKelionesLapasAct.class);
        in.putExtra("k_lapas_Id", id);
        startActivity(in);
    }
}
