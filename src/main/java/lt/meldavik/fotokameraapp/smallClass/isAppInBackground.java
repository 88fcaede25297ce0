package lt.meldavik.fotokameraapp.smallClass;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class isAppInBackground {
    /**
     * True when this app's process is not in the foreground. When the system lists no process of
     * this app the state is unknown and false is returned, so screen updates still run.
     */
    public static boolean check(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName()))
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
