/*
 * Stand-in for Google Maps' LatLng (the maps client needs the Google Play services app, a host
 * program these machines lack; no map is drawn): a latitude and longitude in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
