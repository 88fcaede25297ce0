/*
 * Compile-time constants shared by implementing classes such as _config; SERVER_NAME is the
 * default server_ip when none is stored.
 */
package lt.meldavik.fotokameraapp;

public interface __static_globals__ {

    int    APP_VERSION                                  = 90;
    String SERVER_PORT                                  = "12551";
    boolean enable_offline_maps = true;
    String SERVER_NAME                                  = "203.0.113.10";
    int kiek_max_laikyti_zinuciu_su_paveiksliukais      = 20;
}
