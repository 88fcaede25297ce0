/*
 * Keeps the device briefly awake on a schedule. setAlarm registers a repeating RTC_WAKEUP alarm
 * that broadcasts back to this receiver, and each delivery holds a partial wake lock for six
 * seconds. cancelAlarm rebuilds a PendingIntent with the same target class and request code 0, so
 * AlarmManager matches and removes the alarm that setAlarm set.
 */
package lt.meldavik.fotokameraapp.Receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

public class WakeAlarm extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {

        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        @SuppressLint("InvalidWakeLockTag") final PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // Taken without a timeout, so only the delayed runnable below releases it, 1000 * 6 = 6000
        // ms later.
        wakeLock.acquire();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
            }
        }, 1000 * 6);
    }

    public WakeAlarm setAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, WakeAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

        // The first delivery comes about 5 s from now, then every 60 s of wall-clock time;
        // returning this lets calls chain.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 5), 1000 * 60, pendingIntent);

        return this;
    }

    public WakeAlarm cancelAlarm(Context context) {

        Intent intent = new Intent(context, WakeAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        return this;
    }

}
