/*
 * Turns a LatLngBounds into derived shapes: its midpoint, or a four-corner polygon for drawing the
 * rectangle on the map. Both methods read only the northeast and southwest corners and build new
 * objects from them.
 */
package lt.meldavik.fotokameraapp.map.addons.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

@SuppressWarnings({"deprecation","unused","ResultOfMethodCallIgnored"})
public class LatLngBoundsUtils {

    // Averages each axis separately: bounds from (54, 24) to (56, 26) give the center (55, 25).
    public static LatLng getCenter(LatLngBounds latLngBounds) {
        double maxLat = latLngBounds.northeast.latitude;
        double maxLong = latLngBounds.northeast.longitude;
        double minLat = latLngBounds.southwest.latitude;
        double minLong = latLngBounds.southwest.longitude;

        return new LatLng((maxLat + minLat) / 2, (maxLong + minLong) / 2);
    }

    // Rebuilds the two missing corners by mixing the northeast and southwest coordinates, so the
    // rectangle becomes four explicit vertices.
    public static PolygonOptions toPolygonOptions(LatLngBounds latLngBounds) {
        double maxLat = latLngBounds.northeast.latitude;
        double maxLong = latLngBounds.northeast.longitude;
        double minLat = latLngBounds.southwest.latitude;
        double minLong = latLngBounds.southwest.longitude;

        LatLng northeast = new LatLng(maxLat, maxLong);
        LatLng northwest = new LatLng(maxLat, minLong);
        LatLng southwest = new LatLng(minLat, minLong);
        LatLng southeast = new LatLng(minLat, maxLong);

        // Corners go in the order northeast, northwest, southwest, southeast, which walks the edge
        // without crossing; the first point is not repeated, because the Maps API closes polygon
        // outlines itself.
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.add(northeast);
        polygonOptions.add(northwest);
        polygonOptions.add(southwest);
        polygonOptions.add(southeast);

        return polygonOptions;
    }
}
