/*
 * Stand-in for Google Maps' Marker (the maps client needs the Google Play services app, a host
 * program these machines lack; no map is drawn): a marker on a GoogleMap, made by addMarker from
 * its options; remove() takes it off that map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private final String snippet;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        snippet = options.snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        map.remove(this);
    }
}
