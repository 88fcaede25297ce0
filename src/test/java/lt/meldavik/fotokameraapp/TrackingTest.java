/*
 * Feeds simulated GPS fixes into the running app and checks which fixes it stores and when it
 * sends them to the fake server. It also checks whether the menu flags the driver as off the
 * chosen route. Each fix advances a shared elapsed-time counter by 30 s and idles the main looper.
 * Between fixes the test ages the stored last time so the next fix is taken. A route with a dense
 * polyline is pushed and chosen as current, and fixes off and on that line are compared.
 */
package lt.meldavik.fotokameraapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.activeandroid.query.Select;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.tracking_gps;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Elapsed realtime of the last fix in seconds, kept across calls so fixes stay 30 s apart: the
     * first fix is at 30 s, the third at 90 s.
     */
    private long elapsedSeconds;

    /** The device reports a GPS fix; fixes come 30 s apart, as the 30 s request asks for. */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(Duration.ofSeconds(elapsedSeconds += 30).toNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored last position was taken more than 120 s ago (trackingService judges by wall time). */
    private static void lastPositionAged() {
        SharedPreferences prefs = app().getSharedPreferences("infotrans_app_settings", 0);
        // Moves the stored last_time 121 s back, one second past 120; with no stored value, the
        // default 0 becomes -121.
        prefs.edit().putInt("last_time", prefs.getInt("last_time", 0) - 121).commit();
    }

    private static List<Map<?, ?>> gpsSent() {
        List<Map<?, ?>> gps = new ArrayList<>();
        for (FakeServer.Message m : server().messages()) {
            // Only structured messages with a gps entry are kept, in the server's order.
            if (m.structured instanceof Map && ((Map<?, ?>) m.structured).containsKey("gps")) {
                gps.add((Map<?, ?>) ((Map<?, ?>) m.structured).get("gps"));
            }
        }
        return gps;
    }

    private static void assertLast(double lat, double lng, int stored) {
        assertEquals(stored, new Select().from(tracking_gps.class).execute().size());
        _config.latLng last = new _config(app()).getLastLatLng();
        assertEquals(lat, last.lat, 0);
        assertEquals(lng, last.lng, 0);
    }

    @Test
    public void fixesAreStoredSentInTheServersWindowAndCheckedAgainstTheRoute() {
        grantAll();
        storeUser();
        ActivityController<MenuActivity> menu = startApp();

        fix(54.68, 25.28);
        assertLast(54.68, 25.28, 1);
        fix(54.68, 25.28);
        assertLast(54.68, 25.28, 1);
        fix(54.70, 25.30);
        // Without aging last_time, neither the repeat nor the new point is stored: there is still
        // one row, and the first point stays last.
        assertLast(54.68, 25.28, 1);

        // Opens the 10-minute sending window before any fix that should reach the server.
        server().pushStructured("{\"gps\":10}");
        // Vilnius-Kaunas, then Kaunas-Warszawa with a vertex every ~0.35 km, as a road's polyline has
        StringBuilder toWarszawa = new StringBuilder("[54.9,23.9]");
        // 1000 steps of -0.0027 latitude and -0.0029 longitude take the line from the waypoint to
        // the unload stop; step 1000 lands exactly on 52.2, 21.0.
        for (int k = 1; k <= 1000; k++) toWarszawa.append(",[").append(54.9 - 0.0027 * k).append(',').append(23.9 - 0.0029 * k).append(']');
        server().pushStructured("{\"vadybMarsr\":[{\"id\":11,\"st_id\":1,\"lat\":54.68,\"lng\":25.28,\"nr\":1},"
                + "{\"id\":12,\"st_id\":-1,\"lat\":54.9,\"lng\":23.9,\"nr\":2,\"km\":100},{\"id\":13,\"st_id\":2,\"lat\":52.2,\"lng\":21.0,\"nr\":3,\"km\":400}],"
                + "\"route_id\":900,\"r_pav\":\"Vilnius-Warszawa\",\"papild_tsk\":[{\"id1\":11,\"id2\":12,\"st1\":1,\"st2\":-1,\"poly\":\"[[54.68,25.28],[54.9,23.9]]\"},"
                + "{\"id1\":12,\"id2\":13,\"st1\":-1,\"st2\":2,\"poly\":\"[" + toWarszawa + "]\"}]}");
        waitUntil(() -> mapData.exist(900));
        menu.get().findViewById(R.id.openRoutes).performClick();
        ActivityRoute routes = Robolectric.buildActivity(ActivityRoute.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        routes.findViewById(R.id.selectAsActualButton).performClick();
        menu.pause().resume();
        View offRoute = menu.get().findViewById(R.id.nuklydoteNuoMarsrutoLayout);

        lastPositionAged();
        // A point far from both legs is stored and sent once, and after 20 s the off-route layout
        // shows.
        fix(56.5, 21.0);
        assertLast(56.5, 21.0, 2);
        waitUntil(() -> gpsSent().size() == 1);
        assertEquals(56.5, ((Number) gpsSent().get(0).get("lat")).doubleValue(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, offRoute.getVisibility());

        lastPositionAged();
        fix(54.9, 23.9);
        lastPositionAged();
        // Vertex 300 of the built line is at 54.09, 23.03. This fix lies 0.0002 off it on each
        // axis, so it is expected to count as on the route and hide the layout.
        fix(54.0902, 23.0302);
        assertLast(54.0902, 23.0302, 4);
        waitUntil(() -> gpsSent().size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.GONE, offRoute.getVisibility());
    }
}
