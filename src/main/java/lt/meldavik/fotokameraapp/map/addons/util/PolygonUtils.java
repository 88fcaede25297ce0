/*
 * Computes a polygon's area-weighted centroid with the shoelace formula, treating latitude as x
 * and longitude as y on a flat plane.
 */
package lt.meldavik.fotokameraapp.map.addons.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class PolygonUtils {

    public static LatLng getCentroid(Polygon polygon) {

        List<LatLng> ptsList = polygon.getPoints();
        // Two or fewer points enclose no area, so no centroid is returned.
        if (ptsList.size() <= 2) {
            return null;
        } else {
            double A = 0.0D;
            double Cx = 0.0D;
            double Cy = 0.0D;

            double ax;

            int pti;
            // Each edge from point i to i+1 adds its cross product ax to twice the area and
            // weights the summed endpoints into the centroid sums.
            for (pti = 0; pti < ptsList.size() - 1; ++pti) {
                double latS = ptsList.get(pti).latitude;
                double lon = ptsList.get(pti).longitude;
                double latF = ptsList.get(pti + 1).latitude;
                double lonF = ptsList.get(pti + 1).longitude;
                ax = latS * lonF - latF * lon;
                A += ax;
                Cx += (latS + latF) * ax;
                Cy += (lon + lonF) * ax;
            }

            // The loop stops at the last point, so the closing edge back to point 0 is added here.
            double latS = ptsList.get(pti).latitude;
            double lon = ptsList.get(pti).longitude;
            double latF = ptsList.get(0).latitude;
            double lonF = ptsList.get(0).longitude;
            ax = latS * lonF - latF * lon;
            A += ax;
            Cx += (latS + latF) * ax;
            Cy += (lon + lonF) * ax;
            // A becomes the signed area, and the division by 6A finishes the formula; a clockwise
            // outline gives a negative A but the sign cancels in the division. The square
            // (0,0),(1,0),(1,1),(0,1) gives A = 1 and Cx = Cy = 3/6 = 0.5.
            A *= 0.5D;
            Cx /= 6.0D * A;
            Cy /= 6.0D * A;

            return new LatLng(Cx, Cy);
        }
    }
}
