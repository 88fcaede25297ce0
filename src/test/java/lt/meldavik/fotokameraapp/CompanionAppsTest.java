/*
 * Tests how the menu works with two other apps that install places in the package manager. It
 * links with track.gps and opens it when that app is marked stopped, relays the server's gps
 * command to it, and forwards the id it broadcasts back to the server. It also shows a button for
 * TeamViewer QuickSupport only once that app is installed, and opens it from the button or on the
 * server's command.
 */
package lt.meldavik.fotokameraapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanionAppsTest {

    /**
     * Idling the main looper first lets posted starts be recorded; the result is null when nothing
     * more was started.
     */
    private static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void trackGpsIsLinkedOpenedWhenStoppedAndRelaysTheGpsCommand() throws Exception {
        grantAll();
        storeUser();
        // Installed with FLAG_STOPPED, track.gps is opened by the menu as soon as it starts.
        install("track.gps", ApplicationInfo.FLAG_STOPPED);
        ActivityController<MenuActivity> menu = startApp();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.surista_su_sekim_appsu).getVisibility());
        Intent opened = started();
        assertEquals("track.gps", opened.getComponent().getPackageName());
        // Installed again without the flag, track.gps is no longer opened when the menu resumes.
        install("track.gps", 0);
        menu.pause().resume();
        assertNull(started());

        // The value 10 sent by the server reaches track.gps's receiver as sendGPS = 600.
        server().pushStructured("{\"gps\":10}");
        waitUntil(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().equals(new ComponentName("track.gps", "track.gps.infotAppConn"))));
        Intent relayed = shadowOf(app()).getBroadcastIntents().stream().filter(i -> i.getComponent() != null
                && "track.gps".equals(i.getComponent().getPackageName())).findFirst().get();
        assertEquals(600, relayed.getIntExtra("sendGPS", 0));

        // An id that track.gps broadcasts is sent on to the server as track_gps_unic_id.
        app().sendBroadcast(new Intent("track.gps").putExtra("sendGPS_unic", "TG-77"));
        waitUntil(() -> server().messages().stream().anyMatch(m -> m.structured instanceof Map
                && "TG-77".equals(((Map<?, ?>) m.structured).get("track_gps_unic_id"))));
    }

    @Test
    public void teamViewerOpensFromTheButtonAndTheServersCommandOnlyWhenInstalled() throws Exception {
        grantAll();
        storeUser();
        MenuActivity without = startApp().get();
        // Without the package, the TeamViewer button stays hidden.
        assertEquals(View.GONE, without.findViewById(R.id.teamviewerApp).getVisibility());

        install("com.teamviewer.quicksupport.market", 0);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        while (started() != null) ;
        assertEquals(View.VISIBLE, menu.findViewById(R.id.teamviewerApp).getVisibility());
        menu.findViewById(R.id.teamviewerApp).performClick();
        assertEquals("com.teamviewer.quicksupport.market", started().getComponent().getPackageName());

        // The server's command opens the app too, which works here only because it is installed.
        server().pushStructured("{\"teamviewer\":1}");
        waitUntil(() -> {
            Intent next = started();
            return next != null && "com.teamviewer.quicksupport.market".equals(next.getComponent().getPackageName());
        });
    }
}
