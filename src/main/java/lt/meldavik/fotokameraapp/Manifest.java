/*
 * Holds permission name strings as constants under Manifest.permission.
 */
package lt.meldavik.fotokameraapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="lt.meldavik.fotokameraapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
