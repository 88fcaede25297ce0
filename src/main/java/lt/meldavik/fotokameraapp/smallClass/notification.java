/*
 * Posts the app's status-bar notifications through SocketService.Cont on channel "CH", always
 * under notification id 5, so each new one replaces the one before. haveMessage builds its
 * notification once, on the first non-empty message, and keeps the builder and manager in static
 * fields. Later messages only change the title, text and sound on that builder and post it again.
 * An empty message cancels id 5.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.ShowMessage;
import lt.meldavik.fotokameraapp.network.SocketService;

public class notification{

    /**
     * Set together by the first non-empty haveMessage call. Nothing in this class sets isFirst
     * back to false, so every later message keeps the first build's intent, lights and colour.
     */
    protected static NotificationCompat.Builder mBuilder;
    protected static NotificationManager notificationManager = null;
    protected static boolean isFirst = false;

    public notification(){
    }

    /**
     * mContext is not read: the builder and the manager both come from SocketService.Cont. Because
     * this also uses id 5, it replaces a message notification, and a message notification replaces
     * it.
     */
    public notification(Context mContext, String t, String r){
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(SocketService.Cont, "CH")
                        .setSmallIcon(R.drawable.notif_icon)
                        .setContentTitle(t).setContentText(r);

        NotificationManager mNotifyMgr =
                (NotificationManager) SocketService.Cont.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later drop a notification whose channel does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyMgr.createNotificationChannel(new NotificationChannel("CH", "CH", NotificationManager.IMPORTANCE_HIGH));
        }
        // Builds the notification and issues it.
        mNotifyMgr.notify(5, builder.build());
    }

    public static void haveMessage(String message, Context cont) {
        // The channel object exists only on Android 8 and later, so the later channel != null
        // checks carry the same version rule.
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("CH", "CH", NotificationManager.IMPORTANCE_HIGH);
        }
        // An empty message clears the notification instead of posting one.
        if(message.length() > 0) {
            if (!isFirst) {
                Intent resultIntent = new Intent(SocketService.Cont, ShowMessage.class);
                resultIntent.putExtra("lt.meldavik.fotokameraapp", 5);
                resultIntent.putExtra("noKeyboard", "1");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With flags 0, an existing PendingIntent that matches request code 1 and this
                // intent is returned as it is, with the extras it was first made with.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(SocketService.Cont, 1, resultIntent, 0);

                mBuilder = new NotificationCompat.Builder(SocketService.Cont, "CH");
                mBuilder.setSmallIcon(R.drawable.notif_icon).setContentTitle(SocketService.Cont.getString(R.string.jus_gavote_zinute));

                mBuilder.setContentText(message);

                // The LED is on for 1000 ms and off for 0 ms, so it stays lit. Turning auto-cancel
                // off keeps the notification after it is tapped.
                mBuilder.setLights(Color.RED, 1000, 0)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setAutoCancel(false)
                        .setContentIntent(resultPendingIntent);

                mBuilder.setColor(Color.parseColor("#ed1628"));

                notificationManager = (NotificationManager) SocketService.Cont.getSystemService(Context.NOTIFICATION_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && channel != null) {
                    notificationManager.createNotificationChannel(channel);
                }
                // The default notification ringtone is also played directly. A failure here is
                // printed and does not stop the notification.
                try {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(cont.getApplicationContext(), alarmSound);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notificationManager.notify(5, mBuilder.build());

                isFirst = true;
            } else {

                // Only the title, text and sound defaults are set again. The icon, priority,
                // lights, colour and content intent stay from the first build.
                mBuilder.setContentTitle(SocketService.Cont.getString(R.string.jus_gavote_zinute));
                mBuilder.setContentText(message);
                mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);

                try {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(cont.getApplicationContext(), alarmSound);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && channel != null) {
                    notificationManager.createNotificationChannel(channel);
                }
                notificationManager.notify(5, mBuilder.build());
            }
        }else{
            // mBuilder is only set in the branch that also sets notificationManager, so the
            // manager is non-null here. Until a first message arrives nothing is cancelled, not
            // even a notification posted by the constructor.
            if(mBuilder != null)
                notificationManager.cancel(5);
        }
    }
}
