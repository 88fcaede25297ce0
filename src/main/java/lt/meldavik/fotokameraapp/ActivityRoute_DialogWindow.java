/*
 * Shows one route point as a dialog, loading it by the "mapDataArrayId" extra and filling each row
 * from the record, or hiding rows whose value is empty, too short or not positive. Its action
 * buttons (save tonnage and units, answer the next manager question, mark done, mark current) each
 * change the record, save it locally, pass a JSON string to send.struct with 2 and the point's id,
 * and close the screen. Two panes share the window, point information and messages, and
 * informacija and susirasinejimas switch between them by toggling visibility and which tab button
 * is enabled. The object type and id from the intent are shared by the message pane, the camera
 * screen and the tonnage JSON.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.MessageIncludeBlock;
import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.vadybininko_galimi_klausimai;
import lt.meldavik.fotokameraapp.map.openMapWith;
import lt.meldavik.fotokameraapp.map.position;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRoute_DialogWindow extends Activity {

    /**
     * Both come from intent extras and default to 0. Only type 2 shows the question button, and
     * type 0 with id 0 loads no message block.
     */
    int objekto_tipas;
    int objekto_id;

    /**
     * Set by the first call to hideSusirasinejimas, so the information pane scrolls down on each
     * later switch back to it but not when it is first shown.
     */
    boolean not_first_time = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(true);
        // The phone layout is used unless the isTablet boolean resource is true.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setContentView(R.layout.activity_route__dialog_window_phone_layout);
        } else {
            setContentView(R.layout.activity_route__dialog_window);
        }

        // A missing extra reads as 0 and is reported as an ID error.
        long mda_id = getIntent().getLongExtra("mapDataArrayId", 0);
        if (mda_id == 0) {
            alert.toast(this, "Klaida su ID");
            finish();
        }

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        objekto_tipas = intent.getIntExtra("objekto_tipas", 0);
        objekto_id = intent.getIntExtra("objekto_id", 0);


        // Final because the click listeners below capture and change this record. A null result
        // means no such entry, and the return stops all further setup.
        final mapDataArray point = new mapDataArray().getFullRoute(mda_id);
        if (point == null) {
            alert.toast(this, "mapDataArray įrašas nerastas");
            finish();
            return;
        }

        // Types 0, 1 and 2 pick the loading, unloading and waypoint strings. Any other type leaves
        // the label as the layout defines it.
        if (point.type == 0) {
            ((TextView) findViewById(R.id.pakr_iskr_tipai)).setText(getString(R.string.pasikrovimas));
        } else if (point.type == 1) {
            ((TextView) findViewById(R.id.pakr_iskr_tipai)).setText(getString(R.string.issikrovimas));
        } else if (point.type == 2) {
            ((TextView) findViewById(R.id.pakr_iskr_tipai)).setText(getString(R.string.waypoint));
        }

        ((TextView) findViewById(R.id.salis)).setText(salys.trumpinys(point.salies_id));
        if (point.miestas != null) {
            ((TextView) findViewById(R.id.miestas)).setText("" + point.miestas);
        } else {
            findViewById(R.id.miestas).setVisibility(View.GONE);
        }

        // Text rows need at least two characters after trimming, so a single character hides the
        // row. The city only needs to be non-null.
        if (point.regionas != null && point.regionas.trim().length() > 1) {
            ((TextView) findViewById(R.id.regionas)).setText("" + point.regionas);
        } else {
            findViewById(R.id.regionas).setVisibility(View.GONE);
        }

        if (point.address != null && point.address.trim().length() > 1) {
            ((TextView) findViewById(R.id.adresas)).setText("" + point.address);
        } else {
            findViewById(R.id.adresas).setVisibility(View.GONE);
        }


        // Timestamps at or below this threshold, including 0, hide the date row. Any " 00:00" in
        // the formatted text is removed, so a time of midnight shows only the date.
        if (point.date > 946684800) {
            ((TextView) findViewById(R.id.data_laikas)).setText(new dataFixer().unixToTime(point.date, true).replace(" 00:00", ""));
        } else {
            findViewById(R.id.data_laikas_layout).setVisibility(View.GONE);
        }


        // Unlike the other text rows, one non-blank character is enough to show the reference
        // number.
        if (point.ref_nr != null && point.ref_nr.trim().length() > 0) {
            ((TextView) findViewById(R.id.ref_nr)).setText("" + point.ref_nr);
        } else {
            findViewById(R.id.ref_nr_layout).setVisibility(View.GONE);
        }

        // The driver's value fills the edit field, and a positive manager value is shown beside it
        // in brackets. For example, driver 20 and manager 22 give "20" and "(22)". With driver 0
        // and manager 22 the field is prefilled with 22, so saving without edits stores 22 as the
        // driver value.
        if (point.tonos_vair > 0) {
            ((EditText) findViewById(R.id.tonos)).setText("" + point.tonos_vair);
            if (point.tonos_vadyb > 0) {
                ((TextView) findViewById(R.id.tonos_vadyb)).setText("(" + point.tonos_vadyb + ")");
            }
        } else if (point.tonos_vadyb > 0) {
            ((EditText) findViewById(R.id.tonos)).setText("" + point.tonos_vadyb);
        }

        // Units follow the same driver-first rule as tonnage.
        if (point.vienetai_vair > 0) {
            ((EditText) findViewById(R.id.vienetai)).setText("" + point.vienetai_vair);
            if (point.vienetai_vadyb > 0) {
                ((TextView) findViewById(R.id.vienetai_vadyb)).setText("(" + point.vienetai_vadyb + ")");
            }
        } else if (point.vienetai_vadyb > 0) {
            ((EditText) findViewById(R.id.vienetai)).setText("" + point.vienetai_vadyb);
        }


        if (point.krov_pav != null && point.krov_pav.trim().length() > 1) {
            ((TextView) findViewById(R.id.krovinio_pavadinimas)).setText("" + point.krov_pav);
        } else {
            findViewById(R.id.krovinio_pavadinimas_layout).setVisibility(View.GONE);
        }

        if (point.uzs_krovin_nr != null && point.uzs_krovin_nr.trim().length() > 1) {
            ((TextView) findViewById(R.id.pakr_nr)).setText("" + point.uzs_krovin_nr);
        } else {
            findViewById(R.id.pakr_nr_layout).setVisibility(View.GONE);
        }

        // Pallet count and LDM rows are hidden when the value is zero or negative.
        if (point.paleciu_sk > 0) {
            ((TextView) findViewById(R.id.paleciu_skaicius)).setText("" + point.paleciu_sk);
        } else {
            findViewById(R.id.paleciu_skaicius_layout).setVisibility(View.GONE);
        }

        if (point.ldm > 0) {
            ((TextView) findViewById(R.id.LDM)).setText("" + point.ldm);
        } else {
            findViewById(R.id.LDM_layout).setVisibility(View.GONE);
        }

        if (point.kliento_pav != null && point.kliento_pav.trim().length() > 1) {
            ((TextView) findViewById(R.id.imone_adresas)).setText("" + point.kliento_pav);
        } else {
            findViewById(R.id.imone_adresas_layout).setVisibility(View.GONE);
        }


        findViewById(R.id.save_tonos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int t = 0;
                int e = 0;

                // An empty or blank field is saved as 0 and overwrites any earlier driver value. A
                // value that is no whole number of int size is refused, and nothing is saved.
                try {
                    String _t = ((EditText) findViewById(R.id.tonos)).getText().toString();
                    if (_t != null && !_t.trim().equals("")) {
                        t = Integer.parseInt(_t.trim());
                    }
                    String _e = ((EditText) findViewById(R.id.vienetai)).getText().toString();
                    if (_e != null && !_e.trim().equals("")) {
                        e = Integer.parseInt(_e.trim());
                    }
                } catch (NumberFormatException ex) {
                    alert.toast(ActivityRoute_DialogWindow.this, getString(R.string.neteisingas_skaicius));
                    return;
                }
                // The local record is saved before the update is sent. Both fields are written
                // together, so saving with only one field filled still sets the other to 0.
                point.vienetai_vair = e;
                point.tonos_vair = t;
                point.save();

                JSONObject json = new JSONObject();
                try {
                    json.put("tonos_vair", t);
                    json.put("vienet_vair", e);
                    json.put("objekto_tipas", objekto_tipas);
                    json.put("objekto_id", objekto_id);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                send.struct(json.toString(), 2, point._id);

                alert.toast(ActivityRoute_DialogWindow.this, getString(R.string.pakeitimai_issaugoti));
                finish();
            }
        });


        // sekantis looks up the question that follows the last answered id. Clicking stores this
        // question's id as the last one, so the next opening offers the question after it.
        final vadybininko_galimi_klausimai klaus = new vadybininko_galimi_klausimai().sekantis(point.paskutinis_klausimo_id);
        if (klaus != null && objekto_tipas == 2) {
            Button b = (Button) findViewById(R.id.paslutinis_paklausimas);
            b.setText(klaus.klausimas(this));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    point.paskutinis_klausimo_id = klaus._id;
                    point.save();

                    JSONObject json = new JSONObject();
                    try {
                        // status_planset carries a question id here. The done and current actions
                        // below send -2 and -1 under the same key.
                        json.put("status_planset", klaus._id);
                        json.put("st_id", point._id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send.struct(json.toString(), 2, point._id);

                    alert.toast(ActivityRoute_DialogWindow.this, "Pakeitimai išsaugoti");
                    finish();
                }
            });
        } else {
            findViewById(R.id.paslutinis_paklausimas).setVisibility(View.GONE);
        }


        // Marking done is only possible while status is 0; otherwise the button stays visible but
        // disabled.
        if (point.status == 0) {
            findViewById(R.id.pazymeti_kaip_baigta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The point is saved as done and no longer current before
                    // pazymeti_pirma_taska_kaip_aktualu is called for its route.
                    point.status = 1;
                    point.aktualus = 0;
                    point.save();
                    mapDataArray.pazymeti_pirma_taska_kaip_aktualu(point.routeId);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status_planset", -2);
                        json.put("st_id", point._id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send.struct(json.toString(), 2, point._id);
                    finish();
                }
            });
        } else {
            findViewById(R.id.pazymeti_kaip_baigta).setEnabled(false);
        }

        // A point that is already current gets a disabled button.
        if (point.aktualus == 1) {
            findViewById(R.id.pazymeti_kaip_aktualu).setEnabled(false);
        } else {
            findViewById(R.id.pazymeti_kaip_aktualu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Visus maršruto taškus padaro neaktualiais
                    mapDataArray.pazymeti_visus_taskus_kaip_neaktualius(point.routeId);

                    // This point is set current only after the route-wide reset above. The reverse
                    // order would clear it again.
                    point.aktualus = 1;
                    point.save();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status_planset", -1);
                        json.put("st_id", point._id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send.struct(json.toString(), 2, point._id);
                    finish();
                }
            });
        }


        TextView comment = (TextView) findViewById(R.id.comment);
        // The note is shown when it is longer than one character, with no trimming.
        if (point.note != null && point.note.length() > 1) {
            comment.setText(point.note);
        } else {
            comment.setVisibility(View.GONE);
        }



        ((EditText) findViewById(R.id.latLng)).setText(Math.floor(point.lat * 1000) / 1000 + ", " + Math.floor(point.lng * 1000) / 1000);
        ((EditText) findViewById(R.id.latLng2)).setText(dataFixer.getTimeCoordinates(Math.floor(point.lat * 1000) / 1000) + ", " + dataFixer.getTimeCoordinates(Math.floor(point.lng * 1000) / 1000));

        // The coordinate fields above are cut to three decimals with Math.floor, so 54.6879
        // becomes 54.687 and -0.1234 becomes -0.124. A long click selects the whole field.
        // Returning false lets the default long-click handling run as well.
        findViewById(R.id.latLng).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((EditText) v).selectAll();
                return false;
            }
        });

        findViewById(R.id.latLng2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((EditText) v).selectAll();
                return false;
            }
        });


        findViewById(R.id.openGoogleMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map gets the full-precision coordinates, not the shortened text.
                openSinglePointMap(point.lat, point.lng);
            }
        });

        findViewById(R.id.makePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera screen receives the same object type and id as this dialog.
                Intent i = new Intent(ActivityRoute_DialogWindow.this, CameraActivity.class);
                i.putExtra("objekto_tipas", objekto_tipas);
                i.putExtra("objekto_id", objekto_id);
                startActivity(i);
            }
        });


        findViewById(R.id.informacija).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informacija();
            }
        });
        findViewById(R.id.susirasinejimas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                susirasinejimas();
            }
        });

        // A missing or zero "firstMsg" extra opens the information pane. Any other value opens the
        // messages pane.
        if (intent.getIntExtra("firstMsg", 0) == 0) {
            informacija();
        } else {
            susirasinejimas();
        }


    }


    /**
     * The scroll runs on a Handler after the given delay in milliseconds, so the newly shown pane
     * can lay out first. The very large y offset is meant to reach the end of the content.
     */
    public void scrollDown(int time) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.scroll_down).scrollTo(0, 99999999);
            }
        }, time);
    }


    /**
     * Shows the messages pane. The tab of the active pane is disabled, and the close button is
     * hidden while messages are shown.
     */
    void hideInformacija() {
        findViewById(R.id.close_button).setVisibility(View.GONE);
        findViewById(R.id.informacija).setEnabled(true);
        findViewById(R.id.susirasinejimas).setEnabled(false);
        findViewById(R.id.zinutes).setVisibility(View.VISIBLE);
        findViewById(R.id.messages_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.apie_taska_info).setVisibility(View.GONE);
    }

    /**
     * The reverse of hideInformacija: shows the point information and the close button, and
     * disables the information tab.
     */
    void hideSusirasinejimas() {
        findViewById(R.id.close_button).setVisibility(View.VISIBLE);
        findViewById(R.id.informacija).setEnabled(false);
        findViewById(R.id.susirasinejimas).setEnabled(true);
        findViewById(R.id.zinutes).setVisibility(View.GONE);
        findViewById(R.id.messages_rl).setVisibility(View.GONE);
        findViewById(R.id.apie_taska_info).setVisibility(View.VISIBLE);
        if (not_first_time) {
            scrollDown(350);
        }
        not_first_time = true;
    }


    void informacija() {
        hideSusirasinejimas();

    }


    /**
     * The pane is switched before loading, so the messages pane is visible even when nothing is
     * loaded. A null list, or type and id both 0, builds no block.
     */
    void susirasinejimas() {

        hideInformacija();

        List<messages> msgs = new messages().getMessages(objekto_tipas, objekto_id);
        if (msgs == null || (objekto_tipas == 0 && objekto_id == 0)) {
            return;
        }

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_route__dialog_window);

        // Each call builds a new MessageIncludeBlock inside the root layout. Once a message is
        // sent, the whole screen closes.
        MessageIncludeBlock mib = new MessageIncludeBlock(this, rl);
        mib.block(msgs, objekto_tipas, objekto_id).addEvent(new MessageIncludeBlock.Events() {
            @Override
            public void messageSended() {
                finish();
            }
        });

    }

    /**
     * Opens a map showing only this single position.
     */
    void openSinglePointMap(double lat, double lng) {
        openMapWith omw = new openMapWith(this);
        omw.singlePont(new position(lat, lng));
    }


}
