/*
 * Robolectric tests of the route map path, end to end. A simulated GPS fix and a pushed route are
 * stored first. The routes screen then starts GMapsActivity, which passes the route id to
 * debug_map. debug_map's WebView loads a bundled Leaflet page and, once the page finishes, is fed
 * JavaScript calls carrying the points, the polylines and the position. The AppHarness helpers
 * must run in order: permissions and user before startApp, and the push before the wait. The
 * second test covers a map opened with no route id, from either screen.
 */
package lt.meldavik.fotokameraapp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import lt.meldavik.fotokameraapp.Receivers.trackingService;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.map.GMapsActivity;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route map: GMapsActivity hands the route id on to debug_map's Leaflet page. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    /**
     * Route 900 has three points: a load (st_id 1), a waypoint (st_id -1) and an unload (st_id 2),
     * joined by two polylines. The assertions expect the waypoint, id 12, to be left out of the
     * points but kept in the polylines. They also expect 21.0 to come out as 21.
     */
    static final String ROUTE = "{\"vadybMarsr\":["
            + "{\"id\":11,\"st_id\":1,\"lat\":54.68,\"lng\":25.28,\"nr\":1,\"addr\":\"A\",\"mst\":\"Vilnius\",\"sl\":1},"
            + "{\"id\":12,\"st_id\":-1,\"lat\":54.9,\"lng\":23.9,\"nr\":2,\"km\":100},"
            + "{\"id\":13,\"st_id\":2,\"lat\":52.2,\"lng\":21.0,\"nr\":3,\"km\":400,\"addr\":\"B\",\"mst\":\"Warszawa\"}],"
            + "\"route_id\":900,\"r_pav\":\"Vilnius-Warszawa\",\"viso_km\":500,"
            + "\"papild_tsk\":[{\"id1\":11,\"id2\":12,\"st1\":1,\"st2\":-1,\"poly\":\"[[54.68,25.28],[54.9,23.9]]\"},"
            + "{\"id1\":12,\"id2\":13,\"st1\":-1,\"st2\":2,\"poly\":\"[[54.9,23.9],[52.2,21.0]]\"}]}";

    @Test
    public void theRouteButtonOpensTheLeafletPageWithTheRouteAndTheLastPosition() throws Exception {
        grantAll();
        storeUser();
        // a GPS fix, which the tracking that the launcher starts takes as the last position
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.7);
        fix.setLongitude(25.3);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before startApp so that it is already there when tracking begins.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        startApp();
        server().pushStructured(ROUTE);
        // Both conditions are needed: the route must be in the database for the map to find it,
        // and the latitude must already be 54.7, or the JavaScript would carry a different
        // position.
        waitUntil(() -> new mapData().getRouteById(900) != null && trackingService.latitude == 54.7);

        ActivityRoute routes = Robolectric.buildActivity(ActivityRoute.class).setup().get();
        routes.findViewById(R.id.click_on_me_open).performClick();
        routes.findViewById(R.id.simpleMap).performClick();
        // getNextStartedActivity consumes the intent, so each screen's started intent is read
        // exactly once.
        Intent toMap = shadowOf(routes).getNextStartedActivity();
        GMapsActivity gmaps = Robolectric.buildActivity(GMapsActivity.class, toMap).setup().get();
        // GMapsActivity starts debug_map during its own setup, with the id in the "routeID" extra;
        // the default 0 would show a missing extra.
        Intent toDebugMap = shadowOf(gmaps).getNextStartedActivity();
        assertEquals(debug_map.class.getName(), toDebugMap.getComponent().getClassName());
        assertEquals(900, toDebugMap.getIntExtra("routeID", 0));

        ActivityController<debug_map> map = Robolectric.buildActivity(debug_map.class, toDebugMap).setup();
        WebView web = (WebView) map.get().findViewById(R.id.webViewWidget);
        ShadowWebView shadow = shadowOf(web);
        String page = shadow.getLastLoadedUrl();
        assertEquals("file:///android_asset/leaflet/testMap.html", page);
        try (InputStream in = app().getAssets().open("leaflet/testMap.html")) {
            // The "\\A" delimiter makes the Scanner return the whole asset as one token, so the
            // check sees both JavaScript functions the app later calls.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("function maxZoom(") && html.contains("function setLastLocation("));
        }

        // the page has loaded: the app hands it the points (waypoint 12 left out), the polylines and the position
        shadow.getWebViewClient().onPageFinished(web, page);
        // A javascript: URL passed to loadUrl also becomes the shadow's last loaded URL, which is
        // how the call is read back.
        String js = shadow.getLastLoadedUrl();
        // Expected argument order: 0, then the position as quoted strings, then the JSON array of
        // points, and last the array of polylines.
        assertTrue(js, js.startsWith("javascript:maxZoom(0, '54.7','25.3', [{"));
        assertTrue(js, js.contains("\"lat\":54.68,\"lng\":25.28,\"addr\":\"A\",\"type\":0,\"city\":\"Vilnius\""));
        assertTrue(js, js.contains("\"lat\":52.2,\"lng\":21,\"addr\":\"B\",\"type\":1,\"city\":\"Warszawa\""));
        assertTrue(js, !js.contains("23.9,\"addr\""));
        assertTrue(js, js.endsWith(", [[[54.68,25.28],[54.9,23.9]],[[54.9,23.9],[52.2,21]]])"));

        // Ten seconds of main-looper time let the delayed position update run; unlike maxZoom,
        // setLastLocation gets its numbers unquoted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("javascript:setLastLocation(54.7,25.3)", shadow.getLastLoadedUrl());

        // leaving the map ends the updates
        map.pause().stop().destroy();
        // about:blank is a marker: if updates were still scheduled, after 60 idle seconds the last
        // URL would be another setLastLocation call.
        web.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("about:blank", shadow.getLastLoadedUrl());
    }

    /**
     * Depth-first search for the first Button whose text equals the given text. contentEquals
     * compares the CharSequence directly. A leaf view leaves the loop at once because the
     * instanceof check fails. Returns null when nothing matches.
     */
    static android.view.View button(android.view.View v, String text) {
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = button(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void withoutARouteIdTheMapToastsAndOpensTheRoutes() {
        grantAll();
        storeUser();
        startApp();
        // The intent carries no "routeID" extra, so the activity takes its error path.
        GMapsActivity gmaps = Robolectric.buildActivity(GMapsActivity.class, new Intent(app(), GMapsActivity.class)).setup().get();
        // Idling runs the posted work that shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Klaida] Nepadavė maršruto ID", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityRoute.class.getName(), shadowOf(gmaps).getNextStartedActivity().getComponent().getClassName());

        // the account screen's map handler opens the map page with no route: it only toasts
        LoggedInActivity account = Robolectric.buildActivity(LoggedInActivity.class).setup().get();
        // Clearing drops intents started during setup, so the next read is the one from the button
        // click.
        shadowOf(account).clearNextStartedActivities();
        button(account.getWindow().getDecorView(), account.getString(R.string.zemelapis_su_sekimu)).performClick();
        Intent toMap = shadowOf(account).getNextStartedActivity();
        debug_map map = Robolectric.buildActivity(debug_map.class, toMap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nerado maršruto ID", ShadowToast.getTextOfLatestToast());
        // A null last URL shows that the WebView was never asked to load anything, not even the
        // local page.
        assertEquals(null, shadowOf((WebView) map.findViewById(R.id.webViewWidget)).getLastLoadedUrl());
    }
}
