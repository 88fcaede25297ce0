/*
 * Stand-in for Google Maps' Polygon (the maps client needs the Google Play services app, a host
 * program these machines lack; no map is drawn): a polygon given by its corners, in order.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<LatLng> points;

    public Polygon(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
