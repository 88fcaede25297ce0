/*
 * Activity that forwards on creation: it reads a routeID extra and starts debug_map with that id.
 * When no positive id arrived, it shows a toast and starts ActivityRoute instead. Each time it
 * resumes, it builds the top bar from its layout views and hides the help button on screens not
 * flagged as tablets. It never calls finish, so it stays below whichever activity it starts.
 */
package lt.meldavik.fotokameraapp.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import lt.meldavik.fotokameraapp.ActivityRoute;
import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.debug_map;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.topLinearLayout;

public class GMapsActivity extends FragmentActivity {

    int routeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmaps);

        // A missing extra reads as 0, so both an absent id and a non-positive id take the error
        // branch.
        int extraRouteID = getIntent().getIntExtra("routeID", 0);
        if(extraRouteID > 0){
            Intent intent = new Intent(GMapsActivity.this, debug_map.class);
            intent.putExtra("routeID", extraRouteID);
            startActivity(intent);
        } else {
            alert.toast(this, "[Klaida] Nepadavė maršruto ID");
            startActivity(new Intent(this, ActivityRoute.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the four status layouts and the four menu buttons are bound
        // again each time the screen returns.
        new topLinearLayout(this, GMapsActivity.this,
                (LinearLayout)findViewById(R.id.neraInternetoLayout),
                (LinearLayout)findViewById(R.id.yraAtnaujinimaiLayout),
                (LinearLayout)findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout)findViewById(R.id.yra_neisiustu_fotoLayout))
                .topMenu((Button)findViewById(R.id.returnChat),
                        (Button)findViewById(R.id.returnPhotos),
                        (Button)findViewById(R.id.openRoutes),
                        (Button)findViewById(R.id.trips));

        // isTablet is a resource boolean, so its value follows the device configuration.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            findViewById(R.id.help_button).setVisibility(View.GONE);
        }
    }

    Marker carMarker = null;
    boolean loaded = false;
}
