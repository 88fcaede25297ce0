package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;

/**
 * Launcher icon badge. No badge library is part of this build and plain Android has no call for
 * a badge count, so setBadge sets nothing; the unread count shows in the message notification.
 */
public class IconCount {
    public static void setBadge(Context context, int count) {
    }
}
