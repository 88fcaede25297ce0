/*
 * Checks the device's connectivity, reports the result to the koks_apn listener and sends a JSON
 * status record through send.struct. The constructor does all the work: it needs a stored user,
 * then checks Wi-Fi, then mobile data. On mobile data it chains two asynchronous Get probes, and
 * the second runs only if the first fails. Listener calls in the mobile-data branch therefore
 * arrive later, on Get's worker threads; the other branches call the listener before the
 * constructor returns.
 */
package lt.meldavik.fotokameraapp.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import lt.meldavik.fotokameraapp.LoginActivity;
import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp._config;
import lt.meldavik.fotokameraapp.db.thisUserData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NetworkStatus implements __static_globals__ {
    /**
     * Kept so that wifi() and mobileData() can reach system services while the constructor runs.
     */
    Context context;

    /**
     * apn_is_bad and apn_is_good come from the two mobile-data probes. apn_no_internet fires when
     * neither network is on or when the server probe fails. wi_fi_ijungtas fires for the Wi-Fi
     * branch.
     */
    public interface koks_apn {
        void apn_is_good();

        void apn_is_bad();

        void apn_no_internet();

        void wi_fi_ijungtas();
    }

    public NetworkStatus(Context context, koks_apn apn) {
        this.context = context;
        try {
            // elem is final so that the probe callbacks can keep adding fields to the same record
            // before it is sent.
            final JSONObject elem = new JSONObject()
                    .put("app_log", System.currentTimeMillis() / 1000);

            thisUserData _db = new thisUserData();

            thisUserData user_db = _db.getUser();

            if (user_db != null) {
                elem.put("phone", user_db.phoneNumber);
            } else {
                // Without a stored user the login screen is opened and nothing is sent or reported
                // to the listener.
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }

            if (wifi()) {
                Log.e("WIFI", "IJUNGTAS");

                elem.put("wifi", 1)
                        .put("mobile_data", mobileData() ? 1 : 0);
                // In the Wi-Fi branch the record is sent at once, without any network probe.
                send.struct(elem.toString());
                if (apn != null)
                    apn.wi_fi_ijungtas();
            } else if (!mobileData()) {
                if (apn != null)
                    apn.apn_no_internet();
            } else {
                elem.put("wifi", 0).put("mobile_data", 1);
                // First probe: a response from this external host marks bad_apn = 1 and reports
                // apn_is_bad; a failure leads to the second probe.
                new Get("http://www.infotransport.eu/robots.txt", new Get.events() {
                    @Override
                    public void recponce(String s) throws JSONException {
                        elem.put("bad_apn", 1);

                        if (apn != null) {
                            apn.apn_is_bad();
                        }
                        send.struct(elem.toString());
                    }

                    @Override
                    public void error() throws JSONException {
                        elem.put("bad_apn", 0);
                        // Second probe, against the configured server; its result sets
                        // mato_serveri and chooses apn_is_good or apn_no_internet. Each path ends
                        // with exactly one send.struct.
                        new Get("http://" + new _config(context).server_ip() + "/index.html", new Get.events() {
                            @Override
                            public void recponce(String s) throws JSONException {
                                if (apn != null) {
                                    apn.apn_is_good();
                                }
                                elem.put("mato_serveri", 1);
                                send.struct(elem.toString());
                            }

                            @Override
                            public void error() throws JSONException {
                                if (apn != null) {
                                    apn.apn_no_internet();
                                }
                                elem.put("mato_serveri", 0);
                                send.struct(elem.toString());
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Returns false when Wi-Fi is switched off or the check below finds no connection, and true
     * otherwise. A placeholder SSID during any other supplicant state, such as associating, still
     * counts as connected.
     */
    boolean wifi() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (!wifiManager.isWifiEnabled()) {
            return false;
        } else {
            // offline only when neither the SSID nor the supplicant state shows a connection
            if ((info.getSSID() == null || info.getSSID().equals("0x") || info.getSSID().equals("<unknown ssid>"))
                    && (info.getSupplicantState() == SupplicantState.SCANNING || info.getSupplicantState() == SupplicantState.DISCONNECTED)) {
                Log.e("WIFI", "is offline");
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to Mob.isMobileDataEnabled with the stored context.
     */
    boolean mobileData() {
        return Mob.isMobileDataEnabled(context);
    }
}
