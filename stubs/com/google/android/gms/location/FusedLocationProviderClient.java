/*
 * Stand-in for Google Play services' FusedLocationProviderClient (the fused location provider
 * lives in the services app, a host program these machines lack). The last location is the GPS
 * provider's last known fix from Android's own LocationManager (null when it has none).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new Task<>(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
