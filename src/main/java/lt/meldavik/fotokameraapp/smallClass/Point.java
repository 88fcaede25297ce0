/*
 * A mutable X/Y pair of doubles that GeoTransform reads and returns.
 */
package lt.meldavik.fotokameraapp.smallClass;

class Point
{
    public double X;
    public double Y;

    public Point(double x, double y)
    {
        X = x;
        Y = y;
    }
}
