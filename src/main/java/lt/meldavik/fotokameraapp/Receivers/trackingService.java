/*
 * Collects device positions through Google Play services and filters them in writeGPS. init checks
 * Play services and connects a GoogleApiClient. onConnected then feeds writeGPS from two sources:
 * fused location updates and a Handler loop polling the last known location. Accepted fixes go to
 * _config and tracking_gps rows and may be sent through send.struct. Every second accepted fix
 * starts a route check that sets the static ar_gerai_masina_vaziuoja flag, and a stalled position
 * may trigger the callBack's wake().
 */
package lt.meldavik.fotokameraapp.Receivers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.TimeUnit;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp._config;
import lt.meldavik.fotokameraapp.db.tracking_gps;
import lt.meldavik.fotokameraapp.map.PatikrintiArMasinaAntMarsruto;

import org.json.JSONException;
import org.json.JSONObject;

public class trackingService implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    Context context;
    Activity activity;
    private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
    private GoogleApiClient mGoogleApiClient;

    int repeat_if_no_gps = 0;
    /**
     * Counts the accepted fixes left until the next route check; it starts at 2 and is reset to 2
     * after each check.
     */
    int repeat = 2;
    /**
     * Static so that topLinearLayout's periodic check can read it; it stays true until a route
     * check reports 1.
     */
    public static boolean ar_gerai_masina_vaziuoja = true;

    public void init(Activity _activity, Context _context, callBack _callBack) {
        activity = _activity;
        context = _context;
        callback = _callBack;
        // If Play services are missing, no client is built, so onConnected never runs and no
        // updates are requested.
        if (checkGooglePlayServices(activity, context) == true)
            buildGoogleApiClient(context);
    }

    protected synchronized void buildGoogleApiClient(final Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    private boolean checkGooglePlayServices(Activity activity, Context context) {
        // Any result other than SUCCESS shows Play services' own resolution dialog with request
        // code 200 and returns false.
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (googlePlayServicesCheck != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, activity, REQUEST_CODE_RECOVER_PLAY_SERVICES);
            dialog.show();
            return false;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        final FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Polling loop: the first read comes after 1 s, then every 1000 * 60 * 5 / 2 = 150000 ms
        // (2.5 min); a null last location writes nothing that round.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    writeGPS(context, location.getLatitude(), location.getLongitude(), location.getAccuracy());
                                }
                            }
                        });

                // Reposting from inside run keeps the loop alive; it runs alongside the update
                // request below, so writeGPS gets fixes from both sources.
                handler.postDelayed(this, 1000 * 60 * 5 / 2);
            }
        }, 1000);


        // Asks for high-accuracy fixes about every 30 s and lets delivery be batched for up to 70
        // s; each fix arrives in onLocationChanged.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000 * 30);
        locationRequest.setMaxWaitTime(1000 * 70);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("GPS", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("GPS", "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        writeGPS(context, location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    tracking_gps lastTracking;
    /**
     * Seconds timestamp of the last accepted fix or the last wake(); the unchanged-position branch
     * waits 240 s past it.
     */
    public int last_timeout = 0;
    public static double latitude;
    public static double longitude;
    callBack callback;

    /**
     * Does nothing unless _config holds a last position. A fix is accepted only if both
     * coordinates are nonzero, both differ from the stored ones, and the stored time is 0 or more
     * than 120 s old. An unchanged position goes to the wake branch, and a changed but too-recent
     * fix is dropped.
     */
    public void writeGPS(final Context context, double lat, double lng, float accuracy) {

        int unix = unix();

        _config config = new _config(this.context);
        _config.latLng lastPosition = config.getLastLatLng();
        if (lastPosition != null) {

            int time = 120;
            boolean latLngChanged = false;
            boolean latLngNonZero = false;
            // Example: with a stored time of 1000, now = 1121 gives 121 > 120, so timeout is true;
            // at 1120 it is false.
            boolean timeout = unix - lastPosition.last_time > time;
            boolean first_start = lastPosition.last_time == 0;


            // Both values must differ: a fix with the same latitude but a new longitude counts as
            // unchanged and takes the else branch.
            if (lastPosition.lat != lat && lastPosition.lng != lng) latLngChanged = true;
            if (lat != 0 && lng != 0) latLngNonZero = true;

            if (latLngNonZero) {
                if (latLngChanged) {
                    if (timeout || first_start) {

                        config.lastLatLng(lat, lng, unix(), (int) accuracy);

                        lastTracking = new tracking_gps();
                        lastTracking.lat = lat;
                        lastTracking.lng = lng;

                        last_timeout = unix();
                        lastTracking.timestamp = last_timeout;
                        lastTracking.accuracy = (int) accuracy;

                        // The row is saved before the JSON is built, because gpsID comes from
                        // getId() on the stored row.
                        lastTracking.save();


                        // The fix is sent only while send_gps_struct() is later than the current
                        // second; otherwise it stays local.
                        if (config.send_gps_struct() > last_timeout) {

                            JSONObject gps = new JSONObject();
                            try {
                                gps.put("gpsID", lastTracking.getId());
                                gps.put("lat", lat);
                                gps.put("lng", lng);
                                gps.put("tm", last_timeout);

                                gps.put("mv", lastTracking.moving);
                                gps.put("st", lastTracking.standing);
                                // The row keeps the truncated (int) accuracy while the message
                                // carries the rounded value: 12.7 is stored as 12 and sent as 13.
                                gps.put("accuracy", Math.round(accuracy));
                                send.struct(new JSONObject().put("gps", gps).toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        latitude = lat;
                        longitude = lng;
                        repeat--;
                        // Because repeat starts at 2, the check runs on the 2nd, 4th, 6th accepted
                        // fix and so on.
                        if (repeat == 0) {
                            new PatikrintiArMasinaAntMarsruto(new PatikrintiArMasinaAntMarsruto.Responce() {
                                @Override
                                public void onResult(int ar_ant_marsruto) {
                                    // Only a result of 1 clears the flag; any other value sets it
                                    // back to true.
                                    if (ar_ant_marsruto == 1) ar_gerai_masina_vaziuoja = false;
                                    else ar_gerai_masina_vaziuoja = true;
                                }
                            });
                            repeat = 2;
                        }


                    }
                } else {
                    // Unchanged position with both providers on: wake fires only when the counter
                    // is exactly 0. Setting it to 8 and then decrementing, to 0 and no further, means
                    // it can fire again on the 8th further unchanged fix.
                    if (isGpsEnabled(this.context)) {
                        // Fires once more than 240 s have passed since last_timeout and the
                        // cooldown is 0. Example: with last_timeout 1000, now = 1241 gives 1240 −
                        // 1241 < 0, so it fires; at 1240 it does not.
                        if (((this.last_timeout + 60 * 4) - unix() < 0) && repeat_if_no_gps == 0) {
                            if (callback != null)
                                callback.wake();
                            // Resetting last_timeout makes the next wake wait another 240 s, in
                            // addition to the counter.
                            last_timeout = unix();
                            repeat_if_no_gps = 8;
                        }
                        if (repeat_if_no_gps > 0) repeat_if_no_gps--;
                    }
                }
            }
        }
    }

    private boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers must be on; with either one off, the wake branch is skipped.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    public static int unix() {
        return (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Spherical law of cosines: the central angle in degrees × 60 gives nautical miles, × 1.1515
     * gives statute miles, and × 1.609344 gives kilometres. Example: two points 1° of latitude
     * apart on one meridian give 60 × 1.1515 × 1.609344 ≈ 111.2 km.
     */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    public interface callBack {
        /**
         * The only hook of the callback passed to init; writeGPS's unchanged-position branch
         * invokes it, and skips it when the callback is null.
         */
        void wake();
    }

}
