/*
 * Stand-in for Google Play services' LocationServices (the fused location provider lives in the
 * services app, a host program these machines lack): the entry points to the stand-in fused
 * provider, which takes its fixes from Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
