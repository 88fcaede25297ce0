/*
 * Pushes a route through the fake server, then taps the navigation buttons in the chat screen, the
 * route list and the iGO help screen. Each test checks the intents those taps start, the files
 * written for the PTV and iGO navigators, and the structured replies the app sends back. The
 * static route field links pushRoute with find: pushRoute records the server id of the newest
 * push, and find ignores every message older than it, so struct only sees what the app sent after
 * that push. Each test grants permissions, stores a user and starts the app before pushing, and
 * installs the navigator packages its buttons need first.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.mapData;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hand-off of a route to the navigation apps, from the chat's route message and the route list. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The server id of the last route pushed: what the app sends later has a higher one. */
    private static int route;

    /** Pushes a route (route 900) and waits until the app stored it; returns the message's server id. */
    private static int pushRoute(String json) {
        // The chained assignment also stores the id in the static field, so later struct lookups
        // start from this push rather than an earlier one.
        int id = route = server().pushStructured(json);
        // Matching server_id as well as presence matters when route 900 is pushed a second time.
        // Otherwise the copy stored by the first push would end the wait before the new one is
        // saved.
        waitUntil(() -> new mapData().getRouteById(900) != null && new mapData().getRouteById(900).route.server_id == id);
        return id;
    }

    /**
     * Polls until a matching message exists, then searches once more to return it, because the
     * predicate itself can only yield a boolean.
     */
    private static Map<?, ?> struct(String key, Object value) {
        waitUntil(() -> find(key, value) != null);
        return find(key, value);
    }

    private static Map<?, ?> find(String key, Object value) {
        for (FakeServer.Message m : server().messages()) {
            // Messages with a lower server id predate the last push and belong to earlier steps,
            // so they are skipped.
            if (m.serverId < route) continue;
            // Only Map payloads are checked, and equals is used, so the value's type must match
            // what the server parsed, for example the Integer 1 for "sygicRoute".
            if (m.structured instanceof Map && value.equals(((Map<?, ?>) m.structured).get(key))) return (Map<?, ?>) m.structured;
        }
        return null;
    }

    /**
     * The first argument of mapR is the server id of the route message whose button was tapped.
     */
    private static void waitForMapR(int id) {
        waitUntil(() -> server().received("mapR").stream().anyMatch(a -> a[0].equals(id)));
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedUri(Activity a) {
        // getNextStartedActivity removes the intent it returns, so two calls after two taps read
        // two separate intents.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test
    public void chatRouteOpensGoogleMapsAndSygicTruckByUriWithTheRemainingPoints() {
        grantAll();
        storeUser();
        install("com.sygic.truck", 0);
        startApp();
        int id = pushRoute(RouteMapTest.ROUTE);
        ShowMessage chat = Robolectric.buildActivity(ShowMessage.class).setup().get();
        // Clears what setup started, so the next started activity is the one the tapped button
        // launched.
        shadowOf(chat).clearNextStartedActivities();

        chat.findViewById(R.id.google_maps_route).performClick();
        Intent google = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", google.getPackage());
        // The last point (52.2,21.0) becomes the destination. The earlier points become waypoints
        // joined by %7C, the encoded "|", with a trailing separator after the last one.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&destination=52.2,21.0"
                + "&waypoints=54.68,25.28%7C54.9,23.9%7C", google.getDataString());

        // the server marks the first point done: Sygic gets only the points after it
        int id2 = pushRoute(RouteMapTest.ROUTE.replace("\"nr\":1,", "\"nr\":1,\"status\":1,"));
        // A new chat screen is built so it reads the re-pushed route instead of the one the
        // previous screen loaded.
        chat = Robolectric.buildActivity(ShowMessage.class).setup().get();
        shadowOf(chat).clearNextStartedActivities();
        chat.findViewById(R.id.openSygicTruckIcon).performClick();
        // Sygic gets lon|lat pairs, with 23.9|54.9 for point 2 and 21.0|52.2 for point 3. Point 1
        // (54.68,25.28) is left out because the second push gave it status 1.
        assertEquals("com.sygic.truck://coordinate|23.9|54.9|21.0|52.2|drive", startedUri(chat));
        // mapR names the route message whose button was tapped
        waitUntil(() -> server().received("mapR").stream().anyMatch(a -> a[0].equals(id) || a[0].equals(id2)));
        // The static route field now holds id2, so this finds the reply sent after the second
        // push.
        assertEquals(900, struct("navigacija", "sygicTruck").get("route_id"));
        // a second tap hands over the same route
        chat.findViewById(R.id.openSygicTruckIcon).performClick();
        assertEquals("com.sygic.truck://coordinate|23.9|54.9|21.0|52.2|drive", startedUri(chat));
    }

    @Test
    public void newSygicGetsTheItineraryAndTheComputedRouteReachesTheServer() {
        grantAll();
        storeUser();
        install("com.sygic.truck", 0);
        startApp();
        // Adding open_with_new_sygic to the route switches the tap to the itinerary hand-off,
        // which is reported as "sygicTruck_tikslus" instead of "sygicTruck".
        int id = pushRoute(RouteMapTest.ROUTE.replace("\"route_id\"", "\"open_with_new_sygic\":1,\"route_id\""));
        ShowMessage chat = Robolectric.buildActivity(ShowMessage.class).setup().get();
        shadowOf(chat).clearNextStartedActivities();

        chat.findViewById(R.id.openSygicTruckIcon).performClick();
        waitForMapR(id);
        assertEquals(900, struct("navigacija", "sygicTruck_tikslus").get("route_id"));
        // Sygic is started through the application context here, so the intent is read from the
        // app's shadow and not from the chat screen's.
        assertEquals("com.sygic.truck", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        // after Sygic had its time to compute, the app reads the route back and reports it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Map<?, ?> reply = struct("sygicRoute", 1);
        assertEquals(900, reply.get("route_id"));
        // The points come back scaled by 100000: 54.68 becomes 5468000 and 25.28 becomes 2528000.
        assertEquals("[{lat=5468000, lon=2528000}, {lat=5490000, lon=2390000}, {lat=5220000, lon=2100000}]",
                reply.get("points").toString());
        assertEquals(3, ((Map<?, ?>) reply.get("status")).get("points"));
    }

    @Test
    public void routeListWritesThePtvFileAndTheIgoKmlAndIgoHelpPagesThroughItsPictures() throws Exception {
        grantAll();
        storeUser();
        install("com.ptvag.navigator.app", 0);
        install("com.nng.igoprimoisr.javaclient", 0);
        File sd = Environment.getExternalStorageDirectory();
        // the folders the installed navigators keep
        assertTrue(new File(sd, "Android/data/com.ptvag.navigator.app/files").mkdirs());
        assertTrue(new File(sd, "iGO/content").mkdirs());
        startApp();
        int id = pushRoute(RouteMapTest.ROUTE);
        ActivityRoute routes = Robolectric.buildActivity(ActivityRoute.class).setup().get();
        shadowOf(routes).clearNextStartedActivities();
        routes.findViewById(R.id.click_on_me_open).performClick();

        routes.findViewById(R.id.openPtvNavigator).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Gives the posted file writing 100 ms of looper time before the bcr file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String bcr = new String(Files.readAllBytes(new File(sd,
                "Android/data/com.ptvag.navigator.app/files/bcr/dabartinis_marsrutas.bcr").toPath()), StandardCharsets.UTF_8);
        // Only two stations, A in Vilnius and B in Warszawa, are written, and there is no
        // STATION3.
        assertTrue(bcr, bcr.contains("STATION1=address: A # Vilnius # ,,0,,0,0\nSTATION2=address: B # Warszawa # ,,0,,0,0\n"));
        assertTrue(bcr, bcr.contains("[COORDINATES]\nSTATION1=2811007,7291838\nSTATION2=2335093,6828719\n"));
        assertFalse(bcr, bcr.contains("STATION3"));
        // The segment-centre points come from the route's "papild_tsk" polylines. The last part of
        // this test drops that field and expects no Point1 line.
        assertTrue(bcr, bcr.contains("[Station2Segmentcenters]\nPoint1=2811007,7291838,1\n"));
        assertEquals("com.ptvag.navigator.app", shadowOf(routes).getNextStartedActivity().getComponent().getPackageName());
        waitForMapR(id);
        assertEquals(900, struct("navigacija", "ptv").get("route_id"));

        routes.findViewById(R.id.openIgo).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File[] kml = new File(sd, "iGO/content/userdata/route").listFiles();
        // Exactly one KML file is expected in iGO's route folder.
        assertEquals(1, kml.length);
        String xml = new String(Files.readAllBytes(kml[0].toPath()), StandardCharsets.UTF_8);
        // Each coordinate is written as lon,lat with the decimals as given in the pushed route,
        // for example 25.280 next to 23.90.
        assertTrue(xml, xml.contains("<coordinates>25.280,54.680</coordinates>") && xml.contains("<coordinates>23.90,54.90</coordinates>")
                && xml.contains("<coordinates>21.00,52.20</coordinates>"));
        assertEquals("com.nng.igoprimoisr.javaclient", shadowOf(routes).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(900, struct("navigacija", "igo").get("route_id"));

        // iGO's help: the pictures one by one, and iGO opened from there
        routes.findViewById(R.id.openIgo).performClick();
        // The neutral button of the iGO dialog opens the help screen instead of iGO.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        Intent helpIntent = shadowOf(routes).getNextStartedActivity();
        Pagalbinis help = Robolectric.buildActivity(Pagalbinis.class, helpIntent).setup().get();
        Button back = (Button) help.findViewById(R.id.firstButton), next = (Button) help.findViewById(R.id.lastButton);
        ImageView picture = (ImageView) help.findViewById(R.id.imageLoader);
        assertEquals(R.drawable.lt1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // The back button starts disabled on the first picture, lt1.
        assertFalse(back.isEnabled());
        int[] pages = {R.drawable.lt2, R.drawable.lt3, R.drawable.lt4, R.drawable.lt5};
        for (int page : pages) {
            next.performClick();
            assertEquals(page, shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        // After four taps the last picture, lt5, is shown and the next button is disabled. One
        // back tap then re-enables it.
        assertFalse(next.isEnabled());
        back.performClick();
        assertEquals(R.drawable.lt4, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertTrue(next.isEnabled());

        help.findViewById(R.id.openWith).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Opening iGO from the help screen keeps one KML file in the folder; it does not add a
        // second.
        assertEquals(1, new File(sd, "iGO/content/userdata/route").listFiles().length);
        assertEquals("com.nng.igoprimoisr.javaclient", shadowOf(help).getNextStartedActivity().getComponent().getPackageName());

        // a route sent without its polylines still goes to PTV, with the stations only
        pushRoute(RouteMapTest.ROUTE.substring(0, RouteMapTest.ROUTE.indexOf(",\"papild_tsk\"")) + "}");
        routes = Robolectric.buildActivity(ActivityRoute.class).setup().get();
        routes.findViewById(R.id.click_on_me_open).performClick();
        routes.findViewById(R.id.openPtvNavigator).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bcr = new String(Files.readAllBytes(new File(sd,
                "Android/data/com.ptvag.navigator.app/files/bcr/dabartinis_marsrutas.bcr").toPath()), StandardCharsets.UTF_8);
        assertTrue(bcr, bcr.contains("[COORDINATES]\nSTATION1=2811007,7291838\nSTATION2=2335093,6828719\n") && !bcr.contains("Point1="));
        // Once the positive button has run, the PTV dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.ptvag.navigator.app", shadowOf(routes).getNextStartedActivity().getComponent().getPackageName());
    }
}
