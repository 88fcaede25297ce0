/*
 * Stand-in for Google Maps' LatLngBounds (the maps client needs the Google Play services app, a
 * host program these machines lack; no map is drawn): a box given by its south-west and
 * north-east corners.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
