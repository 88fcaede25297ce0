/*
 * Stand-in for Google Maps' PolygonOptions (the maps client needs the Google Play services app, a
 * host program these machines lack; no map is drawn): the corners of a polygon, in order.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
