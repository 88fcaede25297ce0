/*
 * Stand-in for Google Play services' location LocationListener (the services app is a host
 * program these machines lack): receives the fixes that FusedLocationApi.requestLocationUpdates
 * asked for.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
