/*
 * Names the five coordinate systems that GeoTransform.Trans converts between.
 */
package lt.meldavik.fotokameraapp.smallClass;

enum CoordinateFormat
{
    Wgs84,
    Ptv_Mercator,
    Ptv_Geodecimal,
    Ptv_SmartUnits,
    Web_Mercator
}
