/*
 * Stand-in for Google Maps' CameraUpdate (the maps client needs the Google Play services app, a
 * host program these machines lack; no map is drawn): where to move a map's camera, and to which
 * zoom (NaN keeps the zoom).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
