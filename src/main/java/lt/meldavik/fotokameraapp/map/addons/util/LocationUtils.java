/*
 * Converts an Android Location fix into a Maps LatLng by copying its latitude and longitude.
 */
package lt.meldavik.fotokameraapp.map.addons.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

@SuppressWarnings("unused")
public class LocationUtils {

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
