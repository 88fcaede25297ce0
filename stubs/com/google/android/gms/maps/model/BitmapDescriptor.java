/*
 * Stand-in for Google Maps' BitmapDescriptor (the maps client needs the Google Play services app,
 * a host program these machines lack; no map is drawn): names the image of a marker, a drawable
 * resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
