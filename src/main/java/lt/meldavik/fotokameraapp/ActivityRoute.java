/*
 * Shows the locally stored routes as expandable cards, in one of two lists chosen by toggle
 * buttons: type 0 (ongoing) or type 1 (completed). onCreate wires the list toggles and a
 * trip-sheet button. Each onResume detects which navigation apps and map folders are present,
 * rebuilds the top banner and menu helper, checks for a logged-in user and redraws the list.
 * loadItems builds every card with its waypoints, distance comparisons, message count and
 * navigation buttons, and clickers attaches the per-route actions that save mapData changes and
 * redraw. The fields current_click, the hide_ flags and calculate_route carry state between these
 * steps.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;
import lt.meldavik.fotokameraapp.smallClass.rootActions;
import lt.meldavik.fotokameraapp.smallClass.showGpsButtons;

public class ActivityRoute extends AppCompatActivity implements __static_globals__{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        // The type 0 list is the one shown first, because current_click starts false, so its
        // toggle starts disabled; after that, whichever toggle matches the shown list is the
        // disabled one.
        findViewById(R.id.vykdomi_).setEnabled(false);
        findViewById(R.id.vykdomi_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraws the list before current_click is updated, so the type value passed here
                // must match the value stored next.
                loadItems(0);
                current_click = false;
                findViewById(R.id.vykdomi_).setEnabled(false);
                findViewById(R.id.ivykditi_).setEnabled(true);
            }
        });
        findViewById(R.id.ivykditi_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as above in the other direction: the type 1 list is loaded and
                // current_click is set true, which onResume and the delayed reloads read to reopen
                // this list.
                loadItems(1);
                current_click = true;
                findViewById(R.id.vykdomi_).setEnabled(true);
                findViewById(R.id.ivykditi_).setEnabled(false);
            }
        });

        findViewById(R.id.kelionesLapas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityRoute.this, VairuotojoKelionesLapasListas.class));
            }
        });
    }

    /**
     * Built anew in each onResume. The action buttons in clickers call it, so a card's actions
     * depend on onResume having run first, which it always has, since that is where the list is
     * first drawn.
     */
    topLinearLayout calculate_route;
    /**
     * false selects list type 0 and true selects type 1 whenever the list is reloaded without an
     * explicit type.
     */
    boolean current_click = false;

    /**
     * Each flag only ever becomes true in the code shown, so a hidden navigation button stays
     * hidden for the life of this activity object.
     */
    boolean hide_igo = false, hide_sygic = false, hide_sygic_truck = false, hide_ptv = false, hide_google = false;

    @Override
    public void onResume(){
        super.onResume();

        // The first group of navigation buttons is hidden when none of these four packages is
        // installed.
        if(!CheckPackage.existed(ActivityRoute.this, "com.nng.igoprimoisr2014march24.javaclient") &&
                 !CheckPackage.existed(ActivityRoute.this, "com.nng.igoprimoisr2013march24.javaclient") &&
                 !CheckPackage.existed(ActivityRoute.this, "com.nng.igoprimoisr.javaclient") &&
                !CheckPackage.existed(ActivityRoute.this, "jp.pioneer.mbg.avicsync")) {
            Log.e("E", "PRINT ERROR 1");
            hide_igo = true;
        }
        // The same buttons are also hidden when none of the three map folders exists at the
        // external storage root and rootActions finds no SD card folder. Either of the two checks
        // alone is enough to hide them.
        if( !new File(Environment.getExternalStorageDirectory(), "iGO").exists() && !new File(Environment.getExternalStorageDirectory(), "iGO_Avic").exists() &&
                !new File(Environment.getExternalStorageDirectory(), "iGO_Basar").exists() && rootActions.getSD_folder("iGO").equals(""))
        {

            Log.e("E", "PRINT ERROR 2");
            hide_igo = true;
        }
        if(!CheckPackage.existed(ActivityRoute.this, "com.sygic.truck") &&
                !CheckPackage.existed(ActivityRoute.this, "com.sygic.fleet"))
            hide_sygic_truck = true;
        if(!CheckPackage.existed(ActivityRoute.this, "com.sygic.aura"))
            hide_sygic = true;
        if(!CheckPackage.existed(ActivityRoute.this, "com.ptvag.navigator.app"))
            hide_ptv = true;
        if(!CheckPackage.existed(ActivityRoute.this, "com.google.android.apps.maps"))
            hide_google = true;

        // The menu entry for this screen is disabled, since the user is already on it.
        findViewById(R.id.openRoutes).setEnabled(false);

        // Hands the banner layouts and the four menu buttons to topLinearLayout. The result is
        // stored because the route actions call its patikrintiArTaskasAntMarsruto later.
        calculate_route = new topLinearLayout(this, this,
                (LinearLayout)findViewById(R.id.neraInternetoLayout), (LinearLayout)findViewById(R.id.yraAtnaujinimaiLayout),
                (LinearLayout)findViewById(R.id.nuklydoteNuoMarsrutoLayout), (LinearLayout)findViewById(R.id.yra_neisiustu_fotoLayout))
                .topMenu((Button)findViewById(R.id.returnChat),(Button)findViewById(R.id.returnPhotos),
                        (Button)findViewById(R.id.openRoutes),(Button)findViewById(R.id.trips));

        new thisUserData();
        thisUserData user = thisUserData.getUser();
        if(user != null) {
            // The updates banner becomes visible and clickable only when the user record flags
            // upgrades with 1. Otherwise it keeps the visibility set in the layout.
            if(user.haveUpgrades == 1) {
                findViewById(R.id.yraAtnaujinimaiLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.yraAtnaujinimaiLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ActivityRoute.this, LoggedInActivity.class));
                    }
                });
            }
        }

        // With no user, the menu activity is started and no list is drawn. This activity is not
        // finished, so it stays on the back stack.
        if(user == null){
            startActivity(new Intent(this, MenuActivity.class));
        }
        else {
            loadItems((current_click ? 1 :0));
        }

    }

    /**
     * Rebuilds the whole route list for the given type (0 or 1). The container is emptied first,
     * so repeated calls replace the cards instead of appending to them. For each route ID it
     * inflates a card, fills it and wires its buttons through clickers and showGpsButtons.
     */
    void loadItems(int type){
        int[] routes = new mapData().getRoutes(type);
        final LinearLayout parent = (LinearLayout) findViewById(R.id.routeList);
        parent.removeAllViews();
        for (final int routeID : routes) {
            fullRoute route = new mapData().getRouteById(routeID);
            // A missing route is left out; the later routes are still listed.
            if (route == null)
                continue;
            final LinearLayout thisLayout = (LinearLayout)LayoutInflater.from(this)
                    .inflate(R.layout.simple_route_layout, null);
            parent.addView(thisLayout);
            // Ongoing routes offer the mark-completed button and completed routes offer the
            // reverse, so each card shows only one of the two.
            if(type == 0){
                thisLayout.findViewById(R.id.pazymetiKaipIvykdyta).setVisibility(View.VISIBLE);
                thisLayout.findViewById(R.id.pazymetiKaipNeivykdyta).setVisibility(View.GONE);
            }
            else {
                thisLayout.findViewById(R.id.pazymetiKaipIvykdyta).setVisibility(View.GONE);
                thisLayout.findViewById(R.id.pazymetiKaipNeivykdyta).setVisibility(View.VISIBLE);
            }

            String about_route = route.getAboutRoute();

            final mapData parentRoute = route.getMapData();

            // Counts messages linked to this route, using object type 1 and the route ID. The
            // counter text is set only when there is at least one, so otherwise the layout's own
            // text stays.
            List<messages> msgs = new messages().zinutes_turincios_objektus(1, routeID);
            if(msgs != null && msgs.size() > 0){
                TextView keik_zinuciu_yra = (TextView) thisLayout.findViewById(R.id.keik_zinuciu_yra);
                keik_zinuciu_yra.setText(msgs.size() + "");
            }

            thisLayout.findViewById(R.id.susijusiosZinutes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityRoute.this, SpecialMessages_Dialog.class);
                    // Object type 1 means a route here, while startAct sends 2 for a single point.
                    intent.putExtra("objekto_tipas", 1);
                    intent.putExtra("objekto_id", routeID);
                    startActivity(intent);
                }
            });

            // A route that is not the current one starts collapsed. Tapping its header toggles the
            // waypoint list, the options and the distance settings panel together. The current
            // route stays expanded and only shows the settings panel.
            if(parentRoute.currentActual == 0) {
                final LinearLayout wp = ((LinearLayout) thisLayout.findViewById(R.id.appendWaypoints));
                wp.setVisibility(View.GONE);
                thisLayout.findViewById(R.id.moreOptions).setVisibility(View.GONE);

                thisLayout.findViewById(R.id.click_on_me_open).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (wp.getVisibility() == View.VISIBLE) {
                            wp.setVisibility(View.GONE);
                            thisLayout.findViewById(R.id.moreOptions).setVisibility(View.GONE);
                            thisLayout.findViewById(R.id.km_suverdimas_aktualus_nustatymas).setVisibility(View.GONE);
                        } else {
                            wp.setVisibility(View.VISIBLE);
                            thisLayout.findViewById(R.id.moreOptions).setVisibility(View.VISIBLE);
                            thisLayout.findViewById(R.id.km_suverdimas_aktualus_nustatymas).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            else{
                thisLayout.findViewById(R.id.km_suverdimas_aktualus_nustatymas).setVisibility(View.VISIBLE);
            }

            final List<mapDataArray> points = route.getPoints();

            // With no point list, the card stays in the list but gets no comment, distances,
            // waypoints, action listeners or navigation buttons.
            if(points == null)
                continue;

            final TextView comment = (TextView) thisLayout.findViewById(R.id.comment);
            // A comment of one character or less counts as empty and is replaced by the noComment
            // string.
            comment.setText((about_route != null && about_route.length()>1 ? about_route : getString(R.string.noComment)));

            // The difference is taken as a percentage of the average of planned and odometer km,
            // rounded to one decimal. For example, 500 planned and 480 actual give 20 / 490 * 100
            // = 4.08, shown as 4.1. A zero average can only occur when the display check below
            // fails, so such a value is never shown.
            double skirtumas_km = (double)parentRoute.viso_km - (double)parentRoute.viso_odo_km;
            double vidurkis_km = (double)((parentRoute.viso_km + parentRoute.viso_odo_km) / 2);
            double skirtumas_km_procentai = (double)Math.round((skirtumas_km / vidurkis_km * 100d) * 10d) / 10;

            // Totals are shown only when both are positive and the odometer total is below 9999.
            // Otherwise the Kilometrai view is hidden and the difference view keeps its layout
            // visibility.
            if(parentRoute.viso_km > 0 && parentRoute.viso_odo_km >0 && parentRoute.viso_odo_km < 9999) {
                TextView Kilometrai = (TextView) thisLayout.findViewById(R.id.Kilometrai);
                Kilometrai.setText(

                        getString(R.string.km_2) + " " + getString(R.string.km_planas) + " " + parentRoute.viso_km +
                        (parentRoute.viso_odo_km > 0 ? "\n" + getString(R.string.faktas) + " " + parentRoute.viso_odo_km : "")

                );

                int skirtumas = parentRoute.viso_km - parentRoute.viso_odo_km;
                thisLayout.findViewById(R.id.KilometraiSkirtumas).setVisibility(View.VISIBLE);
                TextView kilometrai_skirtumas = (TextView) thisLayout.findViewById(R.id.KilometraiSkirtumas);
                kilometrai_skirtumas.setText(skirtumas + "km  " + skirtumas_km_procentai + "%");

                // Differences beyond plus or minus 3 percent get one of two highlight colors.
                // Values within that band keep the view's default color.
                if (skirtumas_km_procentai > 3.0)
                    kilometrai_skirtumas.setTextColor(Color.parseColor("#7baa49"));
                else if (skirtumas_km_procentai < -3.0)
                    kilometrai_skirtumas.setTextColor(Color.parseColor("#a20000"));

            }else
                thisLayout.findViewById(R.id.Kilometrai).setVisibility(View.GONE);


            // On devices not flagged as tablets, the button row is stacked vertically.
            if(!getResources().getBoolean(R.bool.isTablet)){
                ((LinearLayout)thisLayout.findViewById(R.id.layout_buttons)).setOrientation(LinearLayout.VERTICAL);
            }

            int l_size = points.size();
            // Numbers only the points that are shown, so skipped types do not leave gaps. For
            // example, types 0, 2, 1 are numbered 1 and 2.
            int tasko_nr = 1;
            for(int a = 0; a < l_size; a++){
                final mapDataArray point = points.get(a);

                // Points of type 2 and 9 get no row at all.
                if(point.type == 2 || point.type == 9) continue;

                final LinearLayout rWaypoint = (LinearLayout)LayoutInflater.from(this)
                        .inflate(R.layout.route_waypoint, null);
                ((LinearLayout)(thisLayout.findViewById(R.id.appendWaypoints)))
                        .addView(rWaypoint);

                ((TextView) rWaypoint.findViewById(R.id.eiles_nr__)).setText(tasko_nr +"");

                tasko_nr++;

                String atlikta = "";

                if(point.status == 1)
                    atlikta += getString(R.string.atlikta);

                String tipas = "";
                switch (point.type){
                    case 0:
                        tipas = getString(R.string.pasikrovimas);
                        break;
                    case 1:
                        tipas = getString(R.string.issikrovimas);
                        break;
                    case 2:
                        tipas = getString(R.string.waypoint);
                        break;
                }

                String when = "";
                // only dates after 2010-01-01 are shown
                if(point.date> 1262304000)
                    when = new dataFixer().unixToTime(point.date, true);

                // Strips midnight and turns the clock part into hours and minutes. For example, if
                // unixToTime ends in 08:00 the result is 08h., and 08:30 becomes 08h. 30min.
                // because the remaining colon is replaced in the next step.
                when = when.replace("00:00", "");
                when = when.replace(":00", "h. ");

                // Replacing colons changes the string only if a colon is still present, so the
                // minutes suffix is added only in that case.
                if(!when.replace(":", " ").equals(when))
                    when = when.replace(":", "h. ") + "min.";

                ((TextView) rWaypoint.findViewById(R.id.dateTime)).setText(when);

                ((TextView) rWaypoint.findViewById(R.id.loadUnload)).setText( tipas + " " + atlikta );

                // Joins the address, city and region, each followed by a comma, then appends the
                // country text from salys.trumpinys. A null part is left out, and so is a region
                // of "0" or a single space.
                String address = (point.address == null ? "" : point.address + ", ");
                address += (point.miestas == null ? "" : point.miestas + ", " );
                address += ((point.regionas == null || point.regionas.equals("0") || point.regionas.equals(" ") ? "" : point.regionas + ", " ));
                address += salys.trumpinys(point.salies_id);

                ((TextView) rWaypoint.findViewById(R.id.addressOfPoint)).setText(address);

                setTextOrHide((TextView) rWaypoint.findViewById(R.id.kliento_pavadinimas),
                        null);

                rWaypoint.findViewById(R.id.thislayoutClickEvent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startAct(point, 0);
                    }
                });

                // Highlights the point that is marked current but not yet done.
                if(point.aktualus == 1 && point.status == 0)
                    rWaypoint.findViewById(R.id.route_waypoint_bck).setBackgroundResource(R.color.geltona);

                // Adds a leg-distance row after every point except the last index of the full
                // list. Because the check uses the full list, a skipped final point still gives
                // the shown point before it a row.
                if(a + 1 != l_size){
                    LinearLayout firstLayout = new LinearLayout(this);
                    firstLayout.setPadding(40, 10,10,10);

                    TextView label = new TextView(this);
                    label.setTextSize(18);
                    label.setText(getString(R.string.km_2) + ": ");
                    firstLayout.addView(label);

                    LinearLayout secondLayout = new LinearLayout(this);
                    secondLayout.setOrientation(LinearLayout.HORIZONTAL);

                    secondLayout.addView(firstLayout);

                    double percentage = 0;

                    String diff = "";
                    // The leg percentage follows the same rule as the route total, but the
                    // odometer value must be below 10000. For example, 120 planned and 110 actual
                    // give 10 / 115 * 100 = 8.695, rounded to 8.7, shown as (+10km +8.7%). When
                    // the check fails, the percentage stays 0 and the text stays empty.
                    if(point.km > 0 && point.odo_km > 0 && point.odo_km < 10000) {
                        percentage = (point.km - point.odo_km) / ((point.km + point.odo_km) / 2d) * 100d;
                        percentage = (double) Math.round(percentage * 10d) / 10;
                        diff = "    (" + (percentage >= 0 ? "+" : "") + "" + (Math.round(point.km) - Math.round(point.odo_km) + "").replace(".0", "") + "km" + "  " + (percentage >= 0 ? "+" : "") + "" + percentage + "%)";
                    }
                    TextView km = new TextView(this);
                    km.setPadding(10,10,10,10);
                    km.setTextSize(18);
                    km.setText(
                            (point.km > 0 ? getString(R.string.km_planas) + " " + (Math.round(point.km) + "").replace(".0", "") : "") + "" + "   " +
                                    (point.odo_km > 0 && point.odo_km < 10000 ? getString(R.string.faktas) + " " + (Math.round(point.odo_km) + "").replace(".0", "") : "")
                    );

                    TextView Diff = new TextView(this);
                    Diff.setPadding(10,10,10,10);
                    Diff.setTextSize(18);
                    // Starts black, so legs within plus or minus 3 percent, or without data, keep
                    // that color.
                    Diff.setTextColor(Color.parseColor("#000000"));
                    if(percentage > 3.0)
                        Diff.setTextColor(Color.parseColor("#7baa49"));
                    else if(percentage < -3.0)
                        Diff.setTextColor(Color.parseColor("#a20000"));


                    Diff.setText(diff);
                    secondLayout.addView(km);
                    secondLayout.addView(Diff);

                    ((LinearLayout)(thisLayout.findViewById(R.id.appendWaypoints))).addView(secondLayout);

                }
            }

            // Completed routes cannot be chosen as the current route.
            if(type == 1){
                thisLayout.findViewById(R.id.selectAsActualButton).setEnabled(false);
            }
            else{
                thisLayout.findViewById(R.id.selectAsActualButton).setEnabled(true);
            }

            // The current route shows a marker in place of the select button.
            if(parentRoute.currentActual == 1) {
                thisLayout.findViewById(R.id.selectedAsActual).setVisibility(View.VISIBLE);
                thisLayout.findViewById(R.id.selectAsActualButton).setVisibility(View.GONE);
            }


            clickers(thisLayout, routeID);


            // Each navigation button gets the local route ID and, for the external apps, the
            // server ID. The Google Maps flag is not passed here.
            new showGpsButtons(this, hide_igo, hide_sygic, hide_sygic_truck, hide_ptv)
                    .sygicTruck((ImageButton)thisLayout.findViewById(R.id.openSygicTruck), routeID, parentRoute.server_id)
                    .sygic((ImageButton) thisLayout.findViewById(R.id.openSygic), routeID, parentRoute.server_id)
                    .ptvNavigator((ImageButton) thisLayout.findViewById(R.id.openPtvNavigator), routeID, parentRoute.server_id)
                    .iGO_navigator((ImageButton)thisLayout.findViewById(R.id.openIgo), routeID, parentRoute.server_id)
                    .simpleGMap((ImageButton) thisLayout.findViewById(R.id.simpleMap), routeID)
                    .google_maps_route((ImageButton)thisLayout.findViewById(R.id.google_maps_route), routeID)
            ;

            parent.requestLayout();

        }
    }

    /**
     * Attaches the three state-changing buttons of one card. Each saves mapData, asks
     * calculate_route to recheck the route with true, and redraws the list.
     */
    void clickers(final LinearLayout masterLayout, final int routeID){
        masterLayout.findViewById(R.id.selectAsActualButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every stored route is saved, with only the clicked one set to 1 and all others
                // set to 0. This keeps at most one current route. The clicked route also gets its
                // first point marked current when none of its points is.
                List<mapData> data = new mapData().getAll();
                for(mapData dt : data){
                    if(dt._id == routeID) {
                        dt.currentActual = 1;
                        if(!mapDataArray.turi_bent_viena_aktualu(routeID)) mapDataArray.pazymeti_pirma_taska_kaip_aktualu(routeID);
                    }
                    else{
                        dt.currentActual = 0;
                    }

                    dt.save();
                }

                calculate_route.patikrintiArTaskasAntMarsruto(true);

                // Always redraws list type 0, the only list where this button is enabled.
                loadItems(0);
            }
        });
        masterLayout.findViewById(R.id.pazymetiKaipIvykdyta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are swapped at once for visual feedback, and the list is redrawn
                // after the save.
                masterLayout.findViewById(R.id.pazymetiKaipIvykdyta).setVisibility(View.GONE);
                masterLayout.findViewById(R.id.pazymetiKaipNeivykdyta).setVisibility(View.VISIBLE);
                mapData dt = new mapData().getMapDataById(routeID);
                dt.completed = 1;
                // Finishing a route also clears its current flag. Reopening it below leaves that
                // flag unchanged.
                dt.currentActual = 0;
                dt.save();

                calculate_route.patikrintiArTaskasAntMarsruto(true);

                // The redraw is posted 400 ms later on the main thread and reloads whichever list
                // current_click selects, so the finished route disappears from the ongoing list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadItems( current_click ?  1 : 0 );
                    }
                }, 400);
            }
        });
        masterLayout.findViewById(R.id.pazymetiKaipNeivykdyta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                masterLayout.findViewById(R.id.pazymetiKaipIvykdyta).setVisibility(View.VISIBLE);
                masterLayout.findViewById(R.id.pazymetiKaipNeivykdyta).setVisibility(View.GONE);
                mapData dt = new mapData().getMapDataById(routeID);
                dt.completed = 0;
                dt.save();

                calculate_route.patikrintiArTaskasAntMarsruto(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadItems( current_click ?  1 : 0 );
                    }
                }, 400);
            }
        });
    }

    /**
     * Opens the point dialog and passes both point.getId() and point._id. Object type 2 marks a
     * point, and type goes in as firstMsg; the waypoint rows pass 0.
     */
    void startAct(mapDataArray point, int type){
        Intent i = new Intent(this, ActivityRoute_DialogWindow.class);
        i.putExtra("mapDataArrayId",point.getId());
        i.putExtra("objekto_tipas", 2);
        i.putExtra("firstMsg", type);
        i.putExtra("objekto_id", point._id);
        startActivity(i);
    }

    /**
     * Hides the view when the text is null or shorter than two characters after trimming.
     * Otherwise it sets the text but does not change the view's visibility.
     */
    void setTextOrHide(TextView input, String text){
        if(text == null || text.trim().length() < 2){
            input.setVisibility(View.GONE);
        }
        else{
            input.setText(text);
        }
    }
}
