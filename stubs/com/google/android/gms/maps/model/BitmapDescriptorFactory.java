/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (the maps client needs the Google Play
 * services app, a host program these machines lack; no map is drawn): a marker image from a
 * drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
