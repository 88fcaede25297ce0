/*
 * Activity that shows one stored route on a Leaflet page from the app assets inside a WebView.
 * onCreate looks up the route from the routeID extra. It turns the route's points, minus those of
 * type 2, into JSON objects, and the extra point sets from marsruto_papildomi_taskai into nested
 * arrays, then loads the page. When the page finishes loading, it calls the page's maxZoom with
 * the tile zoom limit, a start position and both arrays, then starts repeating setLastLocation
 * calls on handler. WebAppInterface is exposed to the page as "android" and serves base64 tiles
 * from MyTileProvider.
 */
package lt.meldavik.fotokameraapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import lt.meldavik.fotokameraapp.Receivers.trackingService;
import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;
import lt.meldavik.fotokameraapp.db.tracking_gps;
import lt.meldavik.fotokameraapp.map.MyTileProvider;
import lt.meldavik.fotokameraapp.smallClass.alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class debug_map extends AppCompatActivity {
    /**
     * Set only when the route is found, which is also the only case where the page loads, so
     * tileXYZ always has a provider.
     */
    MyTileProvider Tile;
    /** Runs the position updates; emptied at each page load and when the screen is destroyed. */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_map);

        new topLinearLayout(
                this, this,
                (LinearLayout) findViewById(R.id.neraInternetoLayout),
                (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout),
                (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)
        ).topMenu(
                (Button) findViewById(R.id.returnChat),
                (Button) findViewById(R.id.returnPhotos),
                (Button) findViewById(R.id.openRoutes),
                (Button) findViewById(R.id.trips)
        );

        Intent i = getIntent();
        // Defaults to 0 when the extra is absent.
        int routeID = i.getIntExtra("routeID", 0);

        // When the result is null, only a toast is shown and no page is loaded.
        fullRoute fm = new mapData().getRouteById(routeID);

        if (fm != null) {
            final JSONArray prPoly = new JSONArray();
            final JSONArray prPoints = new JSONArray();

            List<mapDataArray> points = fm.getPoints();
            marsruto_papildomi_taskai marsrutoTaskai = new marsruto_papildomi_taskai();
            List<marsruto_papildomi_taskai> visi_marsr_taskai = marsrutoTaskai.get(routeID);

            Log.e("visi_marsr_taskai", visi_marsr_taskai.size()+"");

            for (mapDataArray z : points) {

                // Points of type 2 are left out of the marker array.
                if (z.type != 2) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("lat", z.lat);
                        obj.put("lng", z.lng);
                        // These key names form the object shape passed to the page's maxZoom.
                        obj.put("addr", z.address);
                        obj.put("type", z.type);
                        obj.put("city", z.miestas);
                        obj.put("reg", z.regionas);

                        prPoints.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (marsruto_papildomi_taskai z : visi_marsr_taskai) {
                try {
                    // Each stored text must parse as a JSON array and becomes one element, so
                    // prPoly is an array of arrays; text that does not parse is skipped.
                    prPoly.put(new JSONArray(z.encoded_array_json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Tile = new MyTileProvider();

            // Opens the tile databases and returns the highest zoom, which is passed to maxZoom.
            final int max_zoom = Tile.setDatabases();
            final WebView wv = (WebView) findViewById(R.id.webViewWidget);


            wv.loadUrl("file:///android_asset/leaflet/testMap.html");
            wv.getSettings().setJavaScriptEnabled(true);
            // The client set just below replaces this one; its onPageFinished is the one that
            // runs.
            wv.setWebViewClient(new WebViewClient());
            wv.addJavascriptInterface(new WebAppInterface(this), "android");
            wv.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    final _config _config = new _config(debug_map.this);
                    final _config.latLng last = _config.getLastLatLng();

                    // Exact zeros for both values mean no fix yet; the last position stored in
                    // _config is used instead, and it is 0,0 if none was ever stored.
                    if(trackingService.latitude == 0.0d && trackingService.longitude == 0.0d) {
                        // The coordinates go in as quoted strings here but as plain numbers in
                        // setLastLocation; both arrays are inlined as JavaScript literals through
                        // toString.
                        wv.loadUrl("javascript:maxZoom("+ max_zoom + ", '" + last.lat + "','" + last.lng + "', " + prPoints.toString() + ", " + prPoly.toString() +")");
                    } else {
                        wv.loadUrl("javascript:maxZoom("+ max_zoom + ", '" + trackingService.latitude + "','" + trackingService.longitude + "', " + prPoints.toString() + ", " + prPoly.toString() +")");
                    }

                    // The first update runs after 10 s. It then repeats every 20 s without a fix
                    // and every 60 s with one, and is rescheduled before each loadUrl. A new page
                    // load replaces the running updates.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // last was read when the page finished loading, so without a fix the
                            // same stored position is sent every time.
                            if(trackingService.latitude == 0.0d && trackingService.longitude == 0.0d){
                                handler.postDelayed(this, 20000);
                                wv.loadUrl("javascript:setLastLocation(" + last.lat + "," + last.lng + ")");
                            } else {
                                handler.postDelayed(this, 60000);
                                wv.loadUrl("javascript:setLastLocation(" + trackingService.latitude + "," + trackingService.longitude + ")");
                            }

                        }
                    }, 10000);

                    // Runs after each page load.
                    tracking_gps.deleteOld();
                }

                @JavascriptInterface
                public void onError(String error) {
                    throw new Error(error);
                }

            });


        } else {
            alert.toast(this, "Nerado maršruto ID");
        }

    }

    @Override
    protected void onDestroy() {
        // Drops pending updates so the runnable stops calling loadUrl on a WebView whose screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /** Get XYZ tile */
        @JavascriptInterface
        public String tileXYZ(int x, int y, int z) {
            String base64EncodedJPG;
            byte[] jpgByteArray = Tile.getTileXYZ(x, y, z);
            // Base64.DEFAULT inserts a line break every 76 characters.
            base64EncodedJPG = Base64.encodeToString(jpgByteArray, Base64.DEFAULT);
            return base64EncodedJPG;
        }
    }
}
