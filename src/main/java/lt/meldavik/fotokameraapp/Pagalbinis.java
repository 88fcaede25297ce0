/*
 * Shows a paged series of help images for a route and a button that opens that route in iGO.
 * onResume checks the intent extras, load_igo_helper picks the image set for the app language and
 * wires the open button, then the previous and next buttons page through img. The current page
 * index is kept in the "infotrans_temp_value" preferences under "current", so it survives pause
 * and resume; back, destroy, the return button and error() reset it to 0.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.map.openMapWith;
import lt.meldavik.fotokameraapp.map.position;
import lt.meldavik.fotokameraapp.smallClass.alert;

public class Pagalbinis extends AppCompatActivity {

    /**
     * firstButton steps to the previous image and lastButton to the next.
     */
    Button firstButton, lastButton;
    /**
     * Zero-based index into img, mirrored into preferences after each step.
     */
    int now_loaded = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Stays null until load_igo_helper matches the language.
     */
    int[] img = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagalbinis);
        firstButton = (Button) findViewById(R.id.firstButton);
        lastButton = (Button) findViewById(R.id.lastButton);


    }

    @Override
    public void onResume(){
        super.onResume();

        // Only type "IGO" with a nonzero routeID loads images. Missing extras, another type or a
        // zero routeID go to error().
        Bundle inte = getIntent().getExtras();
        if(inte != null && inte.getString("type") != null){
            String type = inte.getString("type");
            if(type.equals("IGO")){
                int routeID = inte.getInt("routeID", 0);
                // A routeID of 0 counts as missing.
                if(routeID == 0){ error(); return; }

                load_igo_helper(routeID);          // FIGA SU iGO PALAIKYMU
            }else{ error(); return; }




            // TUO PATIOS SCRINSAI
            findViewById(R.id.goBackToSusirasinejimas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putInt("current", 0);
                    editor.commit();

                    startActivity(new Intent(Pagalbinis.this, ShowMessage.class));
                }
            });

            // Opened only after the images are set; the listeners use editor, and they can't fire
            // before onResume ends.
            prefs = getSharedPreferences("infotrans_temp_value", MODE_PRIVATE);
            editor = prefs.edit();
            // A saved 2 reopens on the third image.
            now_loaded = prefs.getInt("current", 0);
            ((ImageView) findViewById(R.id.imageLoader)).setImageResource(img[now_loaded]);

            // Only the two ends change button states; a middle index keeps the states the buttons
            // already had.
            if(now_loaded == 0){ // skaiciuojama nuo nulio
                firstButton.setEnabled(false);
                lastButton.setEnabled(true);
            }else if((now_loaded + 1) == img.length){
                firstButton.setEnabled(true);
                lastButton.setEnabled(false);
            }

            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    now_loaded--;
                    if(now_loaded >= 0){
                        // Only positive resource ids are shown; otherwise the previous image
                        // stays.
                        if(img[now_loaded] > 0){
                            ((ImageView) findViewById(R.id.imageLoader)).setImageResource(img[now_loaded]);
                        }


                        lastButton.setEnabled(true);

                        if(now_loaded == 0){
                            firstButton.setEnabled(false);
                        }

                        // Committed at once, so returning to this screen restores the same page.
                        editor.putInt("current", now_loaded);
                        editor.commit();
                    }
                }
            });

            lastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    now_loaded++;
                    if(now_loaded < img.length){
                        if(img[now_loaded] > 0){
                            ((ImageView) findViewById(R.id.imageLoader)).setImageResource(img[now_loaded]);
                        }

                        firstButton.setEnabled(true);

                        // With five images, reaching index 4 disables next.
                        if((now_loaded + 1) == img.length){
                            lastButton.setEnabled(false);
                        }

                        editor.putInt("current", now_loaded);
                        editor.commit();
                    }
                }
            });

        }else{ error(); }



        // Set on every path, including after error(), and replaces the listener set above.
        findViewById(R.id.goBackToSusirasinejimas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("current", 0);
                editor.commit();

                startActivity(new Intent(Pagalbinis.this, ShowMessage.class));
            }
        });


    }



    void load_igo_helper(final int routeID){
        // Five images per language, in the same page order.
        int[] enImages = { R.drawable.en1, R.drawable.en2, R.drawable.en3, R.drawable.en4, R.drawable.en5 };          // ENGLISCH
        int[] ltImages = { R.drawable.lt1, R.drawable.lt2, R.drawable.lt3, R.drawable.lt4, R.drawable.lt5 };          // LIETUVIU
        int[] ruImages = { R.drawable.ru1, R.drawable.ru2, R.drawable.ru3, R.drawable.ru4, R.drawable.ru5 };          // RUSU


        // The language comes from a string resource; any other value leaves img unchanged.
        if(getString(R.string.language).equals("en")){
            img = enImages;
        }else if(getString(R.string.language).equals("lt")){
            img = ltImages;
        }else if(getString(R.string.language).equals("ru")){
            img = ruImages;
        }



        // MYGTUKAS ATIDARYTI SU IGO
        findViewById(R.id.openWith).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.openWith)).setText(getString(R.string.atidaryti_zemelapi_su) + " iGO");
        findViewById(R.id.openWith).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is read from the database at tap time, not when the screen loads.
                fullRoute route = new mapData().getRouteById(routeID);

                ArrayList<position> myPositions = new ArrayList<position>();
                for(mapDataArray row: route.getPoints(true)){
                    // Keeps only points with status 0 and both coordinates non-zero.
                    if(row.status == 0 && row.lat != 0 && row.lng != 0){
                        myPositions.add(new position(row.lat, row.lng));
                    }
                }

                String comment = route.getComment();
                openMapWith openMapWith = new openMapWith(Pagalbinis.this, true);
                // A missing comment, or one of zero or one character, is replaced by two spaces.
                openMapWith.igo(myPositions, (comment == null || comment.length() <= 1) ? "  " : comment, routeID);

            }
        });


    }


    /**
     * Only opens the preferences and the editor.
     */
    void load_vairuotojo_islaidos(){
        prefs = getSharedPreferences("infotrans_temp_value", MODE_PRIVATE);
        editor = prefs.edit();
    }










    /**
     * Shows a toast, returns to ShowMessage and resets the saved page so the next visit starts at
     * the first image.
     */
    void error(){
        alert.toast(this, "KLAIDA SU KINTAMAISIAIS PAGALBINIS.JAVA");

        startActivity(new Intent(this, ShowMessage.class));

        if(editor == null){ // error() gali buti iskviesta pries nustatant editor
            prefs = getSharedPreferences("infotrans_temp_value", MODE_PRIVATE);
            editor = prefs.edit();
        }
        editor.putInt("current", 0);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Resets the page so a later visit starts at the first image.
        editor.putInt("current", 0);
        editor.commit();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Same reset on destroy, so a saved index only lasts within one instance.
        editor.putInt("current", 0);
        editor.commit();
    }



}
