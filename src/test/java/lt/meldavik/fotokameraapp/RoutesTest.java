/*
 * Robolectric tests of the routes screen and its point dialogs, run against the fake server. One
 * test follows a pushed route as it is listed, selected, marked done and marked not done, moving
 * between tabs. Another checks that a point pushed without st_id is stored with type 2. A third
 * checks that each point action and each message block sends its own structured message. The
 * helpers share one flow: pushRoute stores a route and returns its id base; openRoutes, routeRow
 * and points locate views; sent waits for the server's Nth message by a running count.
 */
package lt.meldavik.fotokameraapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.vadybininko_galimi_klausimai;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /** The route of the server's push: a load, a waypoint and an unload (ids route*10+1..3). */
    static int pushRoute(int routeId, String name) {
        // Point ids are derived from the route id: route 900 gives p = 9000 and points 9001, 9002
        // and 9003; route 901 gives 9011 to 9013.
        int p = routeId * 10;
        server().pushStructured("{\"vadybMarsr\":["
                + "{\"id\":" + (p + 1) + ",\"st_id\":1,\"lat\":54.68,\"lng\":25.28,\"nr\":1,\"addr\":\"A\",\"mst\":\"Vilnius\",\"sl\":1,\"data\":\"2024-05-01\",\"spid\":1000},"
                + "{\"id\":" + (p + 2) + ",\"st_id\":-1,\"lat\":54.9,\"lng\":23.9,\"nr\":2,\"km\":100},"
                + "{\"id\":" + (p + 3) + ",\"st_id\":2,\"lat\":52.2,\"lng\":21.0,\"nr\":3,\"km\":400,\"addr\":\"B\",\"mst\":\"Warszawa\",\"spid\":1600}],"
                + "\"route_id\":" + routeId + ",\"r_pav\":\"" + name + "\",\"viso_km\":500,\"reiso_nr\":777,"
                + "\"papild_tsk\":[{\"id1\":" + (p + 1) + ",\"id2\":" + (p + 2) + ",\"st1\":1,\"st2\":-1,\"poly\":\"[[54.68,25.28],[54.9,23.9]]\"}]}");
        // Waiting for all three points, not just the route, keeps the screen from being opened on
        // a partly stored route.
        waitUntil(() -> mapDataArray.exist(routeId) && new mapDataArray().getFullRoute_pagalMarsrutoId(routeId).size() == 3);
        return p;
    }

    static ActivityRoute openRoutes(MenuActivity menu) {
        menu.findViewById(R.id.openRoutes).performClick();
        // The routes screen is built from the intent the menu button actually started, so the test
        // follows the real navigation.
        return Robolectric.buildActivity(ActivityRoute.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The row of the named route in the tab shown, or null. */
    static View routeRow(ActivityRoute screen, String name) {
        // Rows are matched by the route name shown in their comment TextView; the first match
        // wins.
        ViewGroup list = screen.findViewById(R.id.routeList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.comment)).getText().toString())) return row;
        }
        return null;
    }

    static List<View> points(View row) {
        List<View> points = new ArrayList<>();
        // appendWaypoints also holds rows without an address view, such as the km row. Only
        // children with addressOfPoint count, so route 900 yields 2 points and its waypoint does
        // not appear.
        ViewGroup list = row.findViewById(R.id.appendWaypoints);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.addressOfPoint) != null) points.add(list.getChildAt(i));
        }
        return points;
    }

    /** Clicks and lets the screen's 400 ms reload run. */
    static void clickAndReload(View button) {
        // 500 ms of idle covers the screen's 400 ms delayed reload, so the list is rebuilt before
        // the test looks again.
        button.performClick();
        idle(500);
    }

    @Test
    public void pushedRouteIsListedSelectedAndMarkedDoneAndUndone() {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        pushRoute(900, "Vilnius-Warszawa");
        // The wait holds until point 9001 reports 600 km, the gap between the pushed spid values
        // 1600 and 1000, so the km row has its figure before the screen opens.
        waitUntil(() -> new mapDataArray().getFullRoute(9001).odo_km == 600);
        ActivityRoute screen = openRoutes(menu);

        View row = routeRow(screen, "Vilnius-Warszawa");
        List<View> points = points(row);
        assertEquals(2, points.size());
        assertEquals(screen.getString(R.string.pasikrovimas) + " ", text(points.get(0), R.id.loadUnload));
        assertTrue(text(points.get(0), R.id.addressOfPoint).startsWith("A, Vilnius, "));
        assertEquals(screen.getString(R.string.issikrovimas) + " ", text(points.get(1), R.id.loadUnload));
        // the km row between them: driven 600 is 100 above the planned 500
        ViewGroup leg = (ViewGroup) ((ViewGroup) row.findViewById(R.id.appendWaypoints)).getChildAt(1);
        // Child 2 of the km row holds the difference text; an overrun is shown with a minus sign.
        assertEquals("    (-100km  -18.2%)", ((TextView) leg.getChildAt(2)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.selectedAsActual).getVisibility());

        // After each action the row is looked up again by name rather than reusing the earlier
        // view.
        row.findViewById(R.id.selectAsActualButton).performClick();
        row = routeRow(screen, "Vilnius-Warszawa");
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectedAsActual).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.selectAsActualButton).getVisibility());

        // Marking the route done removes it from the current tab; the ivykditi_ tab then shows it,
        // with the undo button visible.
        clickAndReload(row.findViewById(R.id.pazymetiKaipIvykdyta));
        assertNull(routeRow(screen, "Vilnius-Warszawa"));
        screen.findViewById(R.id.ivykditi_).performClick();
        row = routeRow(screen, "Vilnius-Warszawa");
        assertEquals(View.VISIBLE, row.findViewById(R.id.pazymetiKaipNeivykdyta).getVisibility());

        // Undoing moves the route back, and in the vykdomi_ tab it can be selected again.
        clickAndReload(row.findViewById(R.id.pazymetiKaipNeivykdyta));
        assertNull(routeRow(screen, "Vilnius-Warszawa"));
        screen.findViewById(R.id.vykdomi_).performClick();
        row = routeRow(screen, "Vilnius-Warszawa");
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectAsActualButton).getVisibility());
    }

    @Test
    public void routePointWithoutStopTypeIsStoredAsAWaypoint() {
        grantAll();
        storeUser();
        startApp();
        server().pushStructured("{\"vadybMarsr\":["
                + "{\"id\":9021,\"st_id\":1,\"lat\":54.68,\"lng\":25.28,\"nr\":1},"
                + "{\"id\":9022,\"lat\":54.9,\"lng\":23.9,\"nr\":2},"
                + "{\"id\":9023,\"st_id\":2,\"lat\":52.2,\"lng\":21.0,\"nr\":3}],"
                + "\"route_id\":902,\"r_pav\":\"Kaunas-Berlin\"}");
        // Point 9022 has no st_id at all. The test expects it stored with type 2.
        waitUntil(() -> new mapDataArray().getFullRoute_pagalMarsrutoId(902).size() == 3);
        assertEquals(2, new mapDataArray().getFullRoute(9022).type);
    }

    /** Waits for the next structured message at the server and returns it. */
    static FakeServer.Message sent(int count) {
        // count is 1-based: the helper waits until at least count messages exist and returns
        // message count-1. The running counter in the tests makes this the message just sent.
        waitUntil(() -> server().messages().size() >= count);
        return server().messages().get(count - 1);
    }

    static ActivityRoute_DialogWindow openPoint(ActivityRoute screen, String route, int index) {
        points(routeRow(screen, route)).get(index).findViewById(R.id.thislayoutClickEvent).performClick();
        return Robolectric.buildActivity(ActivityRoute_DialogWindow.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * The structured part is compared by its toString, so key order and formatting must match
     * exactly. o_typ 2 marks a message about a point, and o_id is that point's id.
     */
    static void assertPointMessage(FakeServer.Message m, int pointId, String json) {
        assertEquals(json, m.structured.toString());
        assertEquals(2, m.fields.get("o_typ"));
        assertEquals(pointId, m.fields.get("o_id"));
    }

    @Test
    public void pointDialogAndMessageBlocksSendTheirStructuredMessages() {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        // A single question with id 5 is pushed. The wait on sekantis(0) makes sure the dialog can
        // show it before the route is opened.
        server().pushStructured("{\"listTp\":[{\"id\":5,\"lt\":\"Ar pakrauta?\",\"en\":\"Loaded?\",\"ru\":\"Погружено?\",\"order\":1}]}");
        waitUntil(() -> new vadybininko_galimi_klausimai().sekantis(0) != null);
        int p = pushRoute(901, "Kaunas-Riga");
        ActivityRoute screen = openRoutes(menu);
        // The baseline count means each ++sent names the index of the next expected message.
        int sent = server().messages().size();

        ActivityRoute_DialogWindow point = openPoint(screen, "Kaunas-Riga", 0);
        // a weight too large for a whole number is refused; the dialog stays open
        ((EditText) point.findViewById(R.id.tonos)).setText("30000000000");
        point.findViewById(R.id.save_tonos).performClick();
        idle(100);
        assertEquals(point.getString(R.string.neteisingas_skaicius), ShadowToast.getTextOfLatestToast());
        assertFalse(point.isFinishing());
        ((EditText) point.findViewById(R.id.tonos)).setText("12");
        ((EditText) point.findViewById(R.id.vienetai)).setText("33");
        point.findViewById(R.id.save_tonos).performClick();
        // A valid save sends both values plus objekto_tipas 2 and the point's id (9011 for route
        // 901).
        assertPointMessage(sent(++sent), p + 1, "{tonos_vair=12, vienet_vair=33, objekto_tipas=2, objekto_id=" + (p + 1) + "}");

        point = openPoint(screen, "Kaunas-Riga", 0);
        // Reopening the dialog shows the saved 12, so the value was stored and not only sent.
        assertEquals("12", ((EditText) point.findViewById(R.id.tonos)).getText().toString());
        TextView question = point.findViewById(R.id.paslutinis_paklausimas);
        assertEquals("Ar pakrauta?", question.getText().toString());
        question.performClick();
        // Clicking the question sends its id, 5, as status_planset for point 9011.
        assertPointMessage(sent(++sent), p + 1, "{status_planset=5, st_id=" + (p + 1) + "}");

        // Index 1 among the shown points is the unload point, p + 3, because the waypoint is not
        // listed. Marking it as actual sends status -1.
        openPoint(screen, "Kaunas-Riga", 1).findViewById(R.id.pazymeti_kaip_aktualu).performClick();
        assertPointMessage(sent(++sent), p + 3, "{status_planset=-1, st_id=" + (p + 3) + "}");

        // Marking the load point finished sends status -2.
        openPoint(screen, "Kaunas-Riga", 0).findViewById(R.id.pazymeti_kaip_baigta).performClick();
        assertPointMessage(sent(++sent), p + 1, "{status_planset=-2, st_id=" + (p + 1) + "}");

        point = openPoint(screen, "Kaunas-Riga", 1);
        // The susirasinejimas button opens the message input inside the point dialog.
        point.findViewById(R.id.susirasinejimas).performClick();
        ((EditText) point.findViewById(R.id.message)).setText("Vartai uzdaryti");
        point.findViewById(R.id.siusti).performClick();
        FakeServer.Message m = sent(++sent);
        // A plain text message keeps the point's o_typ 2 and o_id 9013.
        assertEquals("Vartai uzdaryti", m.txt);
        assertEquals(2, m.fields.get("o_typ"));
        assertEquals(p + 3, m.fields.get("o_id"));

        // The route-level message dialog uses o_typ 1 with the route id 901 and finishes once it
        // has sent.
        routeRow(screen, "Kaunas-Riga").findViewById(R.id.susijusiosZinutes).performClick();
        SpecialMessages_Dialog messages = Robolectric.buildActivity(SpecialMessages_Dialog.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) messages.findViewById(R.id.message)).setText("Atvykau");
        messages.findViewById(R.id.siusti).performClick();
        m = sent(++sent);
        assertEquals("Atvykau", m.txt);
        assertEquals(1, m.fields.get("o_typ"));
        assertEquals(901, m.fields.get("o_id"));
        assertTrue(messages.isFinishing());
    }
}
