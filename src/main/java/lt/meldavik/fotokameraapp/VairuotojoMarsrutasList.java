/*
 * Activity that lists the route legs of one trip, chosen by the reiso_nr and k_lapas_Id intent
 * extras, under a header taken from its trip sheet. onCreate finds the sheet, fills the header,
 * wires the new-leg button, then calls vairuotojo_marsrutas.pertvarkyti and getAll and draws the
 * list through rodyti_sarasa. onResume repeats that load and draw, so changes made in
 * VairuotojoMarsrutas show on return. Each row opens VairuotojoMarsrutas with the leg's _id and
 * reiso_nr, while the new-leg button sends only reiso_nr. If both ids are zero,
 * VairuotojoKelionesLapasListas is started instead.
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
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.vairuotojo_marsrutas;

public class VairuotojoMarsrutasList extends AppCompatActivity {
    /**
     * Trip sheet for the header and the speedometer total; it stays null when neither lookup finds
     * a sheet.
     */
    keliones_lapas lap = null;
    int reiso_nr;
    long k_lapas_Id;
    /**
     * Legs of reiso_nr; they are reloaded before every rodyti_sarasa call, and the rows are drawn
     * from this list.
     */
    List<vairuotojo_marsrutas> marsrutai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vairuotojo_marsrutas_list);
        Intent intent=getIntent();
        if(intent.hasExtra("reiso_nr")){
            // Both extras are read only when reiso_nr is present, so a k_lapas_Id sent alone is
            // ignored and both stay 0.
            reiso_nr=intent.getIntExtra("reiso_nr",0);
            k_lapas_Id=intent.getLongExtra("k_lapas_Id",0);
        }
        // Either id being nonzero is enough. Without k_lapas_Id (the day screen and its back button
        // pass only reiso_nr) the trip sheet is found by reiso_nr. lap can still be null here; the
        // header then keeps its layout texts and the speedometer total shows 0.
        if(reiso_nr != 0 || k_lapas_Id != 0){
            // The lookup by row id comes first; the lookup by reiso_nr is the fallback.
            lap=keliones_lapas.getByRowId(k_lapas_Id);
            if(lap==null) lap=keliones_lapas.getPartById(reiso_nr);
            if(lap!=null) {
                ((TextView) findViewById(R.id.MarsrutasTitle)).setText(lap.reiso_pavadinimas + " • " + getText(R.string.marsrutas));
                ((TextView) findViewById(R.id.masina)).setText(lap.vilkiko_nr);
                ((TextView) findViewById(R.id.vairuotojas)).setText(lap.vairuotojas.replace("false", ""));
            }
            // This button sends no _id, unlike the row clicks, so VairuotojoMarsrutas gets only
            // the trip number.
            findViewById(R.id.new_marsrutas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(VairuotojoMarsrutasList.this,VairuotojoMarsrutas.class);
                    intent.putExtra("reiso_nr",reiso_nr);
                    startActivity(intent);
                }
            });
            // onResume always follows onCreate and runs this same load and draw, so the list is
            // built twice when the screen first opens.
            vairuotojo_marsrutas.pertvarkyti(reiso_nr);
            marsrutai=vairuotojo_marsrutas.getAll(reiso_nr);
            rodyti_sarasa();
        } else startActivity(new Intent(VairuotojoMarsrutasList.this,VairuotojoKelionesLapasListas.class));
    }

    /**
     * Both containers are cleared before they are refilled, so repeated calls do not stack rows.
     * The header comes first, then one row per leg in marsrutai order, then three footer totals.
     */
    void rodyti_sarasa(){
        LinearLayout ll= (LinearLayout) findViewById(R.id.marsrutai_list);
        ll.removeAllViews();

        LinearLayout item_s = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.marsrutas_k_pasirinkimas_header, null);
        ll.addView(item_s);

        // Sum of the legs' km values, shown as the first footer total.
        int viso_km=0;
        for (vairuotojo_marsrutas marsrutas: marsrutai){
            LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.marsrutas_k_pasirinkimas, null);
            ll.addView(item);
            TextView eil_nr= (TextView) item.findViewById(R.id.eil_nr);
            TextView salis= (TextView) item.findViewById(R.id.salis);
            TextView is= (TextView) item.findViewById(R.id.IS);
            TextView i= (TextView) item.findViewById(R.id.I);
            TextView tonos= (TextView) item.findViewById(R.id.tonos);
            TextView km= (TextView) item.findViewById(R.id.km);
            TextView spid_km= (TextView) item.findViewById(R.id.spid_km);
            ImageButton imageButton= (ImageButton) item.findViewById(R.id.imageButton);

            // The km cell is not passed, so tapping it opens nothing; the other listed cells and
            // the image button all open the same leg.
            click(marsrutas.getId(),marsrutas.reiso_nr,eil_nr,salis,is,i,tonos,spid_km,imageButton);

            // Suffix that marks a shortened place name; tablets get a wider one.
            String editable_dots="..";
            if(getResources().getBoolean(R.bool.isTablet)) editable_dots=". .  ";

            eil_nr.setText(marsrutas.eil_nr+"");
            // The expression reduces to substring(0, 12): a 20-character name keeps its first 12
            // characters plus the dots. The shortened text is written back into the leg object and
            // stays there until the next reload.
            if(marsrutas._IS.length()>12) marsrutas._IS=marsrutas._IS.substring(0,marsrutas._IS.length()-(marsrutas._IS.length()-12))+editable_dots;
            if(marsrutas._I.length()>12) marsrutas._I=marsrutas._I.substring(0,marsrutas._I.length()-(marsrutas._I.length()-12))+editable_dots;
            is.setText(marsrutas._IS);
            i.setText(marsrutas._I);
            salis.setText(salys.trumpinys(marsrutas.salies_id));
            // The default locale formats this, so the decimal separator can be a comma; 12.34
            // shows as 12.3.
            tonos.setText(String.format("%.1f",marsrutas.tonos));
            km.setText(marsrutas.km+"");
            spid_km.setText(marsrutas.spidometro_km+"");
            viso_km+=marsrutas.km;
        }

        // no trip sheet loaded: no speedometer distance
        int skirt=lap!=null ? lap.spidometras_pabaigoje-lap.spidometras_pradzioje : 0;
        // Example: legs summing 850 km with a speedometer going from 1000 to 1820 give 820, and
        // the difference shown is 30.
        LinearLayout ll2= (LinearLayout) findViewById(R.id.viso_result);
        ll2.removeAllViews();
        custom(ll2,R.layout.marsrutas_k_pasirinkimas_footer,getString(R.string.viso_km_pagal_marsruta),viso_km);
        custom(ll2,R.layout.marsrutas_k_pasirinkimas_footer,getString(R.string.kilometrai_pagal_keliones_lapo_spidometra),skirt);
        // Route km minus speedometer km; this is negative when the speedometer shows more.
        custom(ll2,R.layout.marsrutas_k_pasirinkimas_footer,getString(R.string.skirtumas),viso_km-skirt);
    }

    /**
     * The inflated layout must contain the views km and km_result; here km holds the label text,
     * not a number.
     */
    void custom(LinearLayout parent, int resource, String big_text,int important_text){
        LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(resource, null);
        parent.addView(item);
        TextView big_text_l= (TextView) item.findViewById(R.id.km);
        TextView important_text_l= (TextView) item.findViewById(R.id.km_result);
        big_text_l.setText(big_text);
        important_text_l.setText(important_text+"");

    }

    /**
     * id and reiso_nr are captured per call, so each row's listeners open their own leg.
     */
    void click(final long id, final int reiso_nr, View ...v){
        for (View view : v) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(VairuotojoMarsrutasList.this,VairuotojoMarsrutas.class);
                    intent.putExtra("_id",id);
                    intent.putExtra("reiso_nr",reiso_nr);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.trips).setEnabled(false);
        // The top banners and menu are rebuilt on each resume; the back button is given the trip
        // sheet activity class and reiso_nr as its extra.
        new topLinearLayout(this, this,
                (LinearLayout) findViewById(R.id.neraInternetoLayout),
                (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout),
                (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)
        ).topMenu(
                (Button) findViewById(R.id.returnChat),
                (Button) findViewById(R.id.returnPhotos),
                (Button) findViewById(R.id.openRoutes),
                (Button) findViewById(R.id.trips)
        ).bottomBackButton(
                (RelativeLayout) findViewById(R.id.main_layout),
                (Button) findViewById(R.id.go_back_button),
                VairuotojoKelionesLapasAct.class,
                "reiso_nr",reiso_nr);

        // Reloading here makes legs added or edited in VairuotojoMarsrutas appear on return.
        vairuotojo_marsrutas.pertvarkyti(reiso_nr);
        marsrutai=vairuotojo_marsrutas.getAll(reiso_nr);
        rodyti_sarasa();
    }
}
