package lt.meldavik.fotokameraapp.smallClass;

public class latLngConverter {
    /** WGS84 degrees (longitude first) to PTV Mercator metres {x, y}. */
    public static double[] merc(double lng, double lat) {
        Point p = GeoTransform.Wgs_2_SphereMercator(new Point(lng, lat), GeoTransform.Ptv_Radius);
        return new double[]{p.X, p.Y};
    }
}
