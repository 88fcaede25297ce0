package lt.meldavik.fotokameraapp.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

/**
 * Mobile network state, shared with NetworkStatus.
 */
@SuppressWarnings("deprecation")
public class Mob {

    /**
     * Whether mobile data is switched on. A connected mobile network shows it at once; otherwise
     * the hidden getMobileDataEnabled is asked. Where that can't be called (newer Android,
     * Robolectric without it) the state is unknown and true is returned, so Post does not abort
     * an upload for it.
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = dataManager.getActiveNetworkInfo();
        if (active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_MOBILE)
            return true;
        try {
            // hidden API, looked up on the runtime class of the manager
            Method dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            dataMtd.setAccessible(true);
            return (Boolean) dataMtd.invoke(dataManager);
        } catch (Exception e) {
            return true;
        }
    }

    /** The active network's type, e.g. "WIFI" or "MOBILE LTE"; "-" when there is none. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return "-";
        String type = ((info.getTypeName() != null ? info.getTypeName() : "") + " "
                + (info.getSubtypeName() != null ? info.getSubtypeName() : "")).trim();
        return type.length() > 0 ? type : "-";
    }
}
