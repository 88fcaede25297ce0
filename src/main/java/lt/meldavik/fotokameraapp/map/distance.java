/*
 * Great-circle distance in kilometres between two latitude and longitude pairs given in degrees,
 * computed with the haversine formula on a sphere of radius 6371 km.
 */
package lt.meldavik.fotokameraapp.map;

public class distance {

    private static Double deg2rad(Double deg) {
        return (deg * (Math.PI / 180.0));
    }

    public static Double calc(Double lat1, Double lon1, Double lat2, Double lon2) {
        double R = 6371; // Radius of the earth in km
        Double dLat = deg2rad(lat2 - lat1);
        Double dLon = deg2rad(lon2 - lon1);

        Double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;

        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Example: two points one degree of latitude apart on the same meridian give c = π/180, so
        // the result is about 111.2 km.
        Double d = R * c; // Distance in km
        return d;
    }
}
