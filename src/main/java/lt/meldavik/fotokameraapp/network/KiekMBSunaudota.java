/*
 * Reports mobile network traffic in mebibytes, either as a rounded integer or as a JSON record
 * with received, sent and total amounts plus the boot time. Both reporting methods first scan the
 * installed applications for this app's package name and return an empty result (0 or an empty
 * object) when the context is null or the package is not found. The byte counts come from
 * TrafficStats' device-wide mobile counters since boot, not from per-app counters.
 */
package lt.meldavik.fotokameraapp.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.meldavik.fotokameraapp.__static_globals__;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class KiekMBSunaudota implements __static_globals__ {

    public static int getMB(Context context, boolean anyApp) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("lt.meldavik.fotokameraapp")) {
                    long rcv = TrafficStats.getMobileRxBytes();
                    long snd = TrafficStats.getMobileTxBytes();
                    long millisFromEpoch = System.currentTimeMillis();
                    long millisSinceBoot = SystemClock.elapsedRealtime();
                    // rcv / 1024 is long division, so the value is truncated to whole KiB before
                    // it becomes a float.
                    float rcv_mb = rcv / 1024;
                    float snd_mb = snd / 1024;

                    rcv_mb /= 1024;
                    snd_mb /= 1024;

                    // Example: 3,145,728 bytes received and 1,048,576 sent give 3.0 + 1.0, so the
                    // method returns 4.
                    return Math.round(rcv_mb + snd_mb);
                }
            }
        }
        return 0;
    }

    /**
     * Does no measuring; it calls the listener synchronously on the caller's thread.
     */
    public static void get(Context context, Ev completionListener) {
        completionListener.Next();
    }


    public static JSONObject kiekKbPanaudojo(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("lt.meldavik.fotokameraapp")) {
                    long rcv = TrafficStats.getMobileRxBytes();
                    long snd = TrafficStats.getMobileTxBytes();
                    float rcv_mb = rcv / 1024; //kb
                    float snd_mb = snd / 1024; //kb

                    // Total MiB across both directions, built from the already-truncated KiB
                    // values.
                    float mb_priimta_issiusta = rcv_mb / 1024 + snd_mb / 1024;

                    JSONObject elem = new JSONObject();

                    // Current time minus the time since boot gives the boot moment, converted to
                    // whole seconds since the epoch.
                    long timestamp = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - SystemClock.elapsedRealtime());
                    try {
                        // JSON keys: internet is the total MiB, timestamp is the boot time,
                        // priimtaMb the MiB received and issiustaMb the MiB sent.
                        elem.put("internet", mb_priimta_issiusta)
                                .put("timestamp", (int) timestamp)
                                .put("priimtaMb", rcv_mb / 1024)
                                .put("issiustaMb", snd_mb / 1024);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return elem;
                }
            }
        }

        return new JSONObject();
    }

    public interface Ev {
        public void Next();
    }
}
