/*
 * Converts points between five coordinate systems. Trans handles same-format calls and the direct
 * pairs first, then reaches the remaining pairs by recursion, with smart units always passing
 * through PTV Mercator and geodecimal through WGS84. Each helper is a pure function that returns a
 * new Point, with X as longitude or easting and Y as latitude or northing.
 */
package lt.meldavik.fotokameraapp.smallClass;

class GeoTransform
{
    /**
     * Smart units are Mercator metres shifted by SMART_OFFSET and divided by SMARTFACTOR, so smart
     * 0 is Mercator −20015087.
     */
    static final int SMART_OFFSET = 20015087;
    static final double SMARTFACTOR = 4.809543;
    /**
     * Sphere radii in metres: PTV Mercator uses 6371000, and Web Mercator uses the WGS84
     * equatorial radius 6378137.
     */
    static final double Ptv_Radius = 6371000;
    static final double Google_Radius = 6378137;

    public static Point Trans(CoordinateFormat source, CoordinateFormat target, Point p) throws Exception
    {
        // Returns the same Point instance, not a copy.
        if (source == target)
            return p;

        if (source == CoordinateFormat.Ptv_Geodecimal && target == CoordinateFormat.Wgs84)
            return Geodecimal_2_WGS84(p);

        if (source == CoordinateFormat.Wgs84 && target == CoordinateFormat.Ptv_Geodecimal)
            return WGS84_2_Geodecimal(p);


        if (source == CoordinateFormat.Ptv_Mercator && target == CoordinateFormat.Ptv_SmartUnits)
            return Mercator_2_SmartUnits(p);

        if (source == CoordinateFormat.Ptv_SmartUnits && target == CoordinateFormat.Ptv_Mercator)
            return SmartUnits_2_Mercator(p);


        if (source == CoordinateFormat.Ptv_Mercator && target == CoordinateFormat.Wgs84)
            return SphereMercator_2_Wgs(p, Ptv_Radius);

        if (source == CoordinateFormat.Wgs84 && target == CoordinateFormat.Ptv_Mercator)
            return Wgs_2_SphereMercator(p, Ptv_Radius);


        if (source == CoordinateFormat.Web_Mercator && target == CoordinateFormat.Wgs84)
            return SphereMercator_2_Wgs(p, Google_Radius);

        if (source == CoordinateFormat.Wgs84 && target == CoordinateFormat.Web_Mercator)
            return Wgs_2_SphereMercator(p, Google_Radius);


        if (source == CoordinateFormat.Ptv_Mercator && target == CoordinateFormat.Web_Mercator)
            return Ptv_2_Google(p);

        if (source == CoordinateFormat.Web_Mercator && target == CoordinateFormat.Ptv_Mercator)
            return Google_2_Ptv(p);



        // Example: Ptv_SmartUnits to Ptv_Geodecimal becomes SmartUnits_2_Mercator, then
        // SphereMercator_2_Wgs with Ptv_Radius, then WGS84_2_Geodecimal, through two recursive
        // calls.
        if (source == CoordinateFormat.Ptv_SmartUnits)
        {
            return Trans(CoordinateFormat.Ptv_Mercator, target, SmartUnits_2_Mercator(p));
        }

        // Example: Web_Mercator to Ptv_SmartUnits runs Google_2_Ptv, then Mercator_2_SmartUnits.
        if (target == CoordinateFormat.Ptv_SmartUnits)
        {
            return Mercator_2_SmartUnits(Trans(source, CoordinateFormat.Ptv_Mercator, p));
        }


        if (source == CoordinateFormat.Ptv_Geodecimal)
        {
            return Trans(CoordinateFormat.Wgs84, target, Geodecimal_2_WGS84(p));
        }

        if (target == CoordinateFormat.Ptv_Geodecimal)
        {
            return WGS84_2_Geodecimal(Trans(source, CoordinateFormat.Wgs84, p));
        }

        // Every pair of the five formats is matched above, so only a null format reaches here.
        throw new Exception();
    }


    public static Point Geodecimal_2_WGS84(Point p){
        // Geodecimal holds degrees times 100000, so 5468000 becomes 54.68.
        return new Point(p.X / 100000, p.Y / 100000);
    }


    public static Point WGS84_2_Geodecimal(Point p){
        return new Point(p.X * 100000, p.Y * 100000);
    }

    public static Point SmartUnits_2_Mercator(Point p)
    {
        // Example: smart (5000000, 5000000) gives 5000000 × 4.809543 − 20015087 = 4032628 on both
        // axes.
        return new Point(p.X * SMARTFACTOR - SMART_OFFSET, p.Y * SMARTFACTOR - SMART_OFFSET);
    }

    public static Point Mercator_2_SmartUnits(Point p)
    {
        return new Point((p.X + SMART_OFFSET) / SMARTFACTOR, (p.Y + SMART_OFFSET) / SMARTFACTOR);
    }

    public static Point Ptv_2_Google(Point p)
    {
        // Rescales by the ratio of the radii, so the same angle lands on the same place on either
        // sphere; 6371000 becomes 6378137.
        return new Point((p.X / Ptv_Radius) * Google_Radius, (p.Y / Ptv_Radius) * Google_Radius);
    }

    public static Point Google_2_Ptv(Point p)
    {
        return new Point((p.X / Google_Radius) * Ptv_Radius, (p.Y / Google_Radius) * Ptv_Radius);
    }

    public static Point Wgs_2_SphereMercator(Point p, double radius)
    {
        double X = (p.X * radius * Math.PI / 180);
        // Spherical Mercator y = R·ln tan(π/4 + lat/2); latitude 0 gives 0, and y grows without
        // bound as latitude nears ±90.
        double Y = radius * Math.log(Math.tan((Math.PI * p.Y / 360) + (Math.PI / 4)));
        return new Point(X, Y);
    }

    public static Point SphereMercator_2_Wgs(Point p, double radius)
    {
        double X = (p.X / radius) * (180 / Math.PI);
        // Inverse of the above: (atan(e^(y/R)) − π/4)·360/π equals 2·atan(e^(y/R)) − π/2 in
        // degrees, so y 0 gives latitude 0.
        double Y = (Math.atan(Math.exp(p.Y / radius)) - (Math.PI / 4)) * (360 / Math.PI);
        return new Point(X, Y);
    }
}
