/*
 * Shows one trip sheet record, lets the driver edit it, and saves it both to the local record and
 * as a JSON packet sent through send.struct. onCreate does all the work in order: it picks the
 * layout, resolves the record from the intent extras, fills the views from it and wires up the
 * listeners. Every listener reads and changes the same k_lapas_info object, so edits made in one
 * dialog reach the database only when a later save() runs on that object. The save button then
 * returns to VairuotojoKelionesLapasListas and finishes this activity.
 */
package lt.meldavik.fotokameraapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

import org.json.JSONException;
import org.json.JSONObject;

public class VairuotojoKelionesLapasAct extends AppCompatActivity {

    /**
     * The record being shown and edited; onCreate returns early when it stays null, so every
     * listener below can use it without a null check.
     */
    keliones_lapas k_lapas_info;
    private SocketService.MyBinder myBinder;
    /**
     * Trip number handed on to the messages, expenses and route screens; it comes from the loaded
     * record or from the "reiso_nr" extra.
     */
    int reiso_nr;
    /**
     * Target of the bottom back button; it becomes ShowMessage when the activity was opened with
     * the "susirasinejimas" extra.
     */
    Class<?> goTo = VairuotojoKelionesLapasListas.class;

    /**
     * Local row id of the record; it is positive only when the record was opened by row id or is
     * driver-created, and only then is the sheet id editable.
     */
    long k_lapas_Id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones and tablets share one view-id set, so everything after this line works with
        // either layout.
        if(!getResources().getBoolean(R.bool.isTablet)){
            setContentView(R.layout.activity_keliones_lapas_phone);
        }

        else {
            setContentView(R.layout.activity_keliones_lapas_tablet);
        }

        Intent intent = getIntent();

        // This must run before bottomBackButton is built below, because that call receives the
        // value of goTo at that moment.
        if (getIntent().hasExtra("susirasinejimas")){
            goTo = ShowMessage.class;
        }

        new topLinearLayout(
                this, this,
                (LinearLayout) findViewById(R.id.neraInternetoLayout),
                (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout),
                (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout))
                .topMenu(
                    (Button) findViewById(R.id.returnChat),
                    (Button) findViewById(R.id.returnPhotos),
                    (Button) findViewById(R.id.openRoutes),
                    (Button) findViewById(R.id.trips))
                .bottomBackButton(
                    (RelativeLayout) findViewById(R.id.main_layout),
                    (Button) findViewById(R.id.go_back_button),
                    goTo,
                    null,
                    0
        );

        // An explicit row id wins over a trip number. A row id of 0 or less loads nothing, and the
        // null check further down then ends the activity.
        if(intent.hasExtra("k_lapas_Id")){
            k_lapas_Id = intent.getLongExtra("k_lapas_Id", 0);
            if(k_lapas_Id > 0){
                k_lapas_info = keliones_lapas.getByRowId(k_lapas_Id);
                reiso_nr = k_lapas_info.reiso_nr;
            }
        } else if(intent.hasExtra("reiso_nr")){
            reiso_nr = intent.getIntExtra("reiso_nr", 0);

            // A trip number of 0 opens the list, but onCreate keeps running; with no record
            // loaded, the null check below finishes this activity.
            if (reiso_nr==0) {
                startActivity(new Intent(this, VairuotojoKelionesLapasListas.class));
            }
            else {
                k_lapas_info = keliones_lapas.getById(reiso_nr);
                // Only a driver-created trip gets a local row id here, which turns on the editable
                // sheet id and the extra JSON fields on save.
                if(k_lapas_info.sukurtas_vairuotojo>0){
                    k_lapas_Id = k_lapas_info.getId();
                }
            }

        }
        else {
            startActivity(new Intent(this, VairuotojoKelionesLapasListas.class));
        }


        if (intent.hasExtra("susirasinejimas")){
            goTo = ShowMessage.class;
        }

        // Every later step reads k_lapas_info, so without a record the activity goes back to the
        // list and stops before any view is filled.
        if (k_lapas_info == null){
            startActivity(new Intent(this, VairuotojoKelionesLapasListas.class));
            // Nothing to show without a trip sheet
            finish();
            return;
        }


        // The sheet id can be renamed only for records with a local row id.
        if(k_lapas_Id > 0){
            findViewById(R.id.edit_k_lap_div).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VairuotojoKelionesLapasAct.this);
                    builder.setTitle("Change value");

                    final EditText input = new EditText(VairuotojoKelionesLapasAct.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // Surrounding spaces are trimmed, so input made only of spaces counts
                           // as empty and leaves the current id unchanged.
                           String ivestas_id = input.getText().toString().trim();

                            if(ivestas_id.length() > 0){
                                // The value is only held in memory; it is written by
                                // k_lapas_info.save() in the save handler, and sent to the server
                                // only when reiso_nr is -1.
                                k_lapas_info.ivede_savo_id = ivestas_id;
                                ((TextView) findViewById(R.id.keliones_lapo_pavadinimas)).setText(ivestas_id + " (Įvesta ranka) (Sukurta vairuotojo)");
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                }
            });
        }


        Log.e("k_lapas_info", k_lapas_info.toString());


        /** Masinos nr**/
        if(k_lapas_info.vilkiko_nr != null  && k_lapas_info.vilkiko_nr.length() > 0){
            ((TextView) findViewById(R.id.masina)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.masina)).setText(k_lapas_info.vilkiko_nr);
        }
        else {
            ((TextView) findViewById(R.id.masina)).setVisibility(View.GONE);
        }


        /** Vairuotojas arba vairuotojai**/
        String reiso_vairuotojai = "";

        // The two driver names are joined with a comma and two spaces, and a missing or empty name
        // adds no separator. For example, "A" and "B" give "A,  B", and only "B" gives "B".
        if(k_lapas_info.vairuotojas != null  && k_lapas_info.vairuotojas.length() > 0){
            reiso_vairuotojai = k_lapas_info.vairuotojas;
        }

        if(k_lapas_info.vairuotojas2 != null  && k_lapas_info.vairuotojas2.length() > 0){

            if(reiso_vairuotojai.length() > 0 ){
                reiso_vairuotojai = reiso_vairuotojai + ",  ";
            }

            reiso_vairuotojai = reiso_vairuotojai + k_lapas_info.vairuotojas2;
        }

        if(reiso_vairuotojai.length() > 0 ){
            ((TextView) findViewById(R.id.vairuotojas)).setText(reiso_vairuotojai);
            ((TextView) findViewById(R.id.vairuotojas)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.vairuotojas)).setVisibility(View.GONE);
        }



        // Without a positive trip number there is nothing to attach messages to, so the button is
        // hidden. Its listener is still set, but it cannot be clicked while the view is gone.
        if(reiso_nr <= 0){
            findViewById(R.id.susirasinejimas).setVisibility(View.GONE);
        }

        findViewById(R.id.susirasinejimas).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(VairuotojoKelionesLapasAct.this, SpecialMessages_Dialog.class);
                // Type 3 together with the trip number names what the messages in
                // SpecialMessages_Dialog belong to.
                intent.putExtra("objekto_tipas", 3);
                intent.putExtra("objekto_id", reiso_nr);
                VairuotojoKelionesLapasAct.this.startActivity(intent);
            }
        });

        findViewById(R.id.islaidos_grynais).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(VairuotojoKelionesLapasAct.this, VairuotojoIslaidosGrynaisList.class);
                intent.putExtra("k_lapas_Id", k_lapas_info.getId());
                intent.putExtra("reiso_nr", reiso_nr);
                VairuotojoKelionesLapasAct.this.startActivity(intent);
            }
        });

        // Both route buttons are hidden, although their listeners are wired, so nothing in this
        // class makes these screens reachable.
        findViewById(R.id.marsrutas).setVisibility(View.GONE);
        findViewById(R.id.marsrutas).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(VairuotojoKelionesLapasAct.this, VairuotojoMarsrutasList.class);
                intent.putExtra("k_lapas_Id", k_lapas_info.getId());
                intent.putExtra("reiso_nr", reiso_nr);
                VairuotojoKelionesLapasAct.this.startActivity(intent);
            }
        });

        findViewById(R.id.VadybininkoMarsrutas).setVisibility(View.GONE);
        findViewById(R.id.VadybininkoMarsrutas).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(VairuotojoKelionesLapasAct.this, VadybininkoMarsrutasList.class);
                intent.putExtra("reiso_nr", reiso_nr);
                intent.putExtra("k_lapas_Id", k_lapas_info.getId());
                VairuotojoKelionesLapasAct.this.startActivity(intent);
            }
        });



        if (k_lapas_info != null) {
            // The title is chosen in this order: a hand-entered id, then the row id for
            // driver-created records, then the trip name from the record. The suffixes use the
            // same wording as the edit dialog above.
            if (k_lapas_info.ivede_savo_id != null && ! k_lapas_info.ivede_savo_id.equals("")) {
                ((TextView) findViewById(R.id.keliones_lapo_pavadinimas)).setText(k_lapas_info.ivede_savo_id + " (Įvesta ranka) (Sukurta vairuotojo)");
            } else {
                if(k_lapas_info.sukurtas_vairuotojo != 0){
                    ((TextView) findViewById(R.id.keliones_lapo_pavadinimas)).setText(k_lapas_info.getId() + " (Sukurta vairuotojo)");
                }
                else {
                    ((TextView) findViewById(R.id.keliones_lapo_pavadinimas)).setText(k_lapas_info.reiso_pavadinimas);
                }
            }

        }


        EditText spid_pradz = (EditText) findViewById(R.id.spidometras_pradzioje);
        EditText spid_pab = (EditText) findViewById(R.id.spidometras_pabaigoje);
        EditText p_kilom = (EditText) findViewById(R.id.papildomi_kilometrai);

        EditText kuro_pradz = (EditText) findViewById(R.id.kuro_likutis_pradzioje);
        EditText kuro_pab = (EditText) findViewById(R.id.kuro_likutis_pabaigoje);

        EditText pastabos = (EditText) findViewById(R.id.pastabos);

        EditText data_nuo = (EditText) findViewById(R.id.data_nuo);
        EditText laikas_nuo = (EditText) findViewById(R.id.laikas_nuo);
        EditText data_iki = (EditText) findViewById(R.id.data_iki);
        EditText laikas_iki = (EditText) findViewById(R.id.laikas_iki);

        EditText webasto_info = (EditText) findViewById(R.id.webasto_info);

        EditText motovalandos_pradzioje = (EditText) findViewById(R.id.motovalandos_pradzioje);
        EditText motovalandos_pabaigoje = (EditText) findViewById(R.id.motovalandos_pabaigoje);

        // if_not_empty turns a stored 0 or null into an empty field, and fix_numb turns an empty
        // field back into 0, so unset values round-trip as 0.
        webasto_info.setText(if_not_empty(k_lapas_info.webasto_info));
        motovalandos_pradzioje.setText(if_not_empty(k_lapas_info.motovalandos_pradzioje));
        motovalandos_pabaigoje.setText(if_not_empty(k_lapas_info.motovalandos_pabaigoje));


        // Timestamps at or below this threshold, including the 0 that the save handler writes for
        // a cleared date, leave the date and time fields blank.
        if(k_lapas_info.data_nuo > 1262304000){
            String data = new dataFixer().unixToOnlyDate(k_lapas_info.data_nuo);
            // These placeholder dates are blanked in case the formatter produces them.
            data = data.replace("0000-00-00", "");
            data = data.replace("1970-01-01", "");

            String laikas = new dataFixer().unixToOnlyTime(k_lapas_info.data_nuo);
            // Every "00:00" in the time text is removed, so a midnight time shows as blank. The
            // save handler fills an empty time back in as "00:00", so the stored value stays the
            // same.
            laikas = laikas.replace("00:00", "");

            data_nuo.setText(data);
            laikas_nuo.setText(laikas);
        }

        if(k_lapas_info.data_iki > 1262304000){



            String data = new dataFixer().unixToOnlyDate(k_lapas_info.data_iki);
            data = data.replace("0000-00-00", "");
            data = data.replace("1970-01-01", "");

            String laikas = new dataFixer().unixToOnlyTime(k_lapas_info.data_iki);
            laikas = laikas.replace("00:00", "");

            data_iki.setText(data);
            laikas_iki.setText(laikas);
        }

        spid_pradz.setText(if_not_empty(k_lapas_info.spidometras_pradzioje));
        spid_pradz.setText(if_not_empty(k_lapas_info.spidometras_pradzioje));
        spid_pab.setText(if_not_empty(k_lapas_info.spidometras_pabaigoje));
        p_kilom.setText(if_not_empty(k_lapas_info.papildomi_km));

        kuro_pradz.setText(if_not_empty(k_lapas_info.kuras_pradzioje));
        kuro_pab.setText(if_not_empty(k_lapas_info.kuras_pabaigoje));


        if(k_lapas_info.pastabos != null) {
            pastabos.setText(k_lapas_info.pastabos);
        }



        // The date and time fields open picker dialogs that write into the given EditText. The
        // value is read from the text only when the save button is pressed.
        data_nuo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.getDateDialog(VairuotojoKelionesLapasAct.this, data_nuo, null);
            }
        });

        laikas_nuo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.getTimeDialog(VairuotojoKelionesLapasAct.this, laikas_nuo);
            }
        });




        data_iki.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.getDateDialog(VairuotojoKelionesLapasAct.this, data_iki, null);
            }
        });



        laikas_iki.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.getTimeDialog(VairuotojoKelionesLapasAct.this, laikas_iki);
            }
        });



        findViewById(R.id.issaugoti_pakeitimus).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){


                String d_nuo =  data_nuo.getText().toString();
                String l_nuo =  laikas_nuo.getText().toString();

                String d_iki =  data_iki.getText().toString();
                String l_iki =  laikas_iki.getText().toString();

                // With a date of D and a time of "08:30", the text "D 08:30:00" is passed to
                // timestampToUnix. A blank time gives "D 00:00:00". A blank date stores 0 and
                // ignores any time that was entered.
                if (!d_nuo.equals("")){
                    if (l_nuo.equals(""))
                        l_nuo="00:00";

                    d_nuo = d_nuo+" "+l_nuo+":00";
                    k_lapas_info.data_nuo = new dataFixer().timestampToUnix(d_nuo);
                }
                else
                    k_lapas_info.data_nuo=0;



                if (!d_iki.equals("")){
                    if (l_iki.equals(""))
                        l_iki="00:00";

                    d_iki = d_iki+" "+l_iki+":00";
                    k_lapas_info.data_iki = new dataFixer().timestampToUnix(d_iki);
                }
                    else
                k_lapas_info.data_iki = 0;


                // Each numeric field goes through fix_numb. A blank field becomes 0, and text that
                // Integer.parseInt rejects throws out of this handler before anything is saved or
                // sent.
                k_lapas_info.spidometras_pradzioje = fix_numb(spid_pradz);
                k_lapas_info.spidometras_pabaigoje = fix_numb(spid_pab);
                k_lapas_info.papildomi_km = fix_numb(p_kilom);

                k_lapas_info.kuras_pradzioje = fix_numb(kuro_pradz);
                k_lapas_info.kuras_pabaigoje = fix_numb(kuro_pab);

                k_lapas_info.webasto_info = fix_numb(webasto_info);

                k_lapas_info.motovalandos_pradzioje = fix_numb(motovalandos_pradzioje);
                k_lapas_info.motovalandos_pabaigoje = fix_numb(motovalandos_pabaigoje);

                // Notes that are not empty are trimmed, so notes made only of spaces are stored as
                // an empty string, just like a blank field.
                if(pastabos.getText().toString().length() > 0){
                    k_lapas_info.pastabos = pastabos.getText().toString().trim();
                }
                else {
                    k_lapas_info.pastabos = "";
                }

                // The packet has the shape {"reisas": {...}}. Its "id" is the record's own
                // reiso_nr, not the reiso_nr field of this activity.
                JSONObject reisas = new JSONObject();

                try {
                    reisas.put("id", k_lapas_info.reiso_nr);

                    reisas.put("pradzios_laikas", k_lapas_info.data_nuo);
                    reisas.put("pabaigos_laikas", k_lapas_info.data_iki);

                    reisas.put("spidometro_pradzia", k_lapas_info.spidometras_pradzioje);
                    reisas.put("spidometro_pabaiga", k_lapas_info.spidometras_pabaigoje);
                    reisas.put("papildomi_km", k_lapas_info.papildomi_km);

                    reisas.put("kuras_pradzioje", k_lapas_info.kuras_pradzioje);
                    reisas.put("kuras_pabaigoje", k_lapas_info.kuras_pabaigoje);

                    reisas.put("pastabos", k_lapas_info.pastabos);

                    reisas.put("webasto_info", k_lapas_info.webasto_info);
                    reisas.put("motval_pradz", k_lapas_info.motovalandos_pradzioje);
                    reisas.put("motval_pab", k_lapas_info.motovalandos_pabaigoje);
                    reisas.put("vilkiko_id_infotranse", k_lapas_info.vilkiko_id_infotranse);
                    reisas.put("vilkiko_nr", k_lapas_info.vilkiko_nr);
                    reisas.put("priekabos_id_infotranse", k_lapas_info.priekabos_id_infotranse);
                    reisas.put("priekabos_nr", k_lapas_info.priekabos_nr);

                    reisas.put("vairuotojas", k_lapas_info.vairuotojas);
                    reisas.put("vairuotojas2", k_lapas_info.vairuotojas2);

                    // Only a driver-created record (local row id present and trip number -1) sends
                    // its local id and hand-entered id, so the receiver can match it to no
                    // server-side trip.
                    if(k_lapas_Id > 0 && k_lapas_info.reiso_nr == -1){
                        reisas.put("sukurtas_vairuotojo_id", k_lapas_Id);
                        reisas.put("ivede_savo_id", k_lapas_info.ivede_savo_id);
                    }


                    JSONObject packet = new JSONObject();
                    packet.put("reisas", reisas);
                    send.struct(packet.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // Local persistence happens after the send call, so the record is stored whether
                // or not a packet was built.
                k_lapas_info.save();

                alert.toast(VairuotojoKelionesLapasAct.this, getString(R.string.pakeitimai_issaugoti));
                startActivity(new Intent(VairuotojoKelionesLapasAct.this, VairuotojoKelionesLapasListas.class));
                finish();
            }
        });


        final Button atliktasButton = (Button) findViewById(R.id.aktualus_atliktas);


        // A status of 1 offers "pazymeti_kaip_vykdomas" and 0 offers "pazymeti_kaip_ivykditas".
        // For any other value, the button keeps its text from the layout.
        if(k_lapas_info.aktualus == 1) {
            atliktasButton.setText(getString(R.string.pazymeti_kaip_vykdomas));
        }

        if(k_lapas_info.aktualus == 0) {
            atliktasButton.setText(getString(R.string.pazymeti_kaip_ivykditas));
        }

        atliktasButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The label is worked out again on each click, because confirming the dialog
                // changes aktualus.
                String statusLabel = getString(
                        k_lapas_info.aktualus == 1 ? R.string.pazymeti_kaip_vykdomas : R.string.pazymeti_kaip_ivykditas
                );

                new AlertDialog.Builder(VairuotojoKelionesLapasAct.this)
                        .setTitle(getString(R.string.keliones_lapo_statuso_keitimas))
                        .setMessage( getString(R.string.pazymeti_keliones_lapa_kaip__) + " " + statusLabel)
                        .setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // 0 becomes 1 and every other value becomes 0. The button text
                                // follows the new value. The status is saved locally at once,
                                // without building a packet or leaving the screen.
                                if(k_lapas_info.aktualus == 0) {
                                    k_lapas_info.aktualus = 1;
                                    atliktasButton.setText(getString(R.string.pazymeti_kaip_vykdomas));
                                }
                                else {
                                    k_lapas_info.aktualus = 0;
                                    atliktasButton.setText(getString(R.string.pazymeti_kaip_ivykditas));
                                }

                                k_lapas_info.save();
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }

        });

    }

    /**
     * Reads an integer from a field, giving 0 when it is empty. Integer.parseInt throws
     * NumberFormatException for anything other than a plain integer, such as "12.5", " 12" or a
     * value above 2147483647.
     */
    int fix_numb(EditText field){
        if(field.getText().toString().length() > 0){
            return Integer.parseInt(field.getText().toString());
        }
        else {
            return 0;
        }
    }

    /**
     * Shows 0 as an empty field so that unset numeric values are not shown as "0"; any other
     * value, including a negative one, is shown as its decimal text.
     */
    String if_not_empty(int field){
        if(field == 0){
            return "";
        }
        else {
            return field+"";
        }
    }

    /**
     * Turns null into an empty string so that setText never receives null; an empty string is
     * returned as it is.
     */
    String if_not_empty(String field){
        if(field == null){
            return "";
        }
        else {
            return field;
        }
    }



    @Override
    protected void onStart() {

        super.onStart();
    }


    /**
     * Only logs the lifecycle event; no state is saved here, so edits that were not saved are lost
     * when the activity is destroyed.
     */
    protected void onStop() {
        super.onStop();

        Log.e("onStop", "EVENT 1 keliones_lapas");
    }

    protected void onDestroy() {
        super.onDestroy();

        Log.e("onDestroy", "EVENT 1 keliones_lapas");
    }


    @Override
    public void onBackPressed() {
        // Back navigation goes through the default handling, which finishes this activity without
        // saving. Only the save and status buttons write the record.
        Log.e("onDestroy", "EVENT 1 keliones_lapas");
        super.onBackPressed();
    }

}
