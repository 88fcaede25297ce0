package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Launcher icon badge: the count goes to the launcher through ShortcutBadger.
 */
public class IconCount {
    public static void setBadge(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
