/*
 * Pushes structured data messages from the fake server into a running app. It checks the rows they
 * leave, the settings they set, and what the chat screen then offers. Reference lists and photo
 * settings are stored with their messages hidden. A trip sheet and a route keep their messages
 * visible in chat, where a button or button layout is found by walking the chat's view tree.
 * Repeats of a sheet or route are checked for what they keep from the first copy.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.settings;
import lt.meldavik.fotokameraapp.db.sync.islaidu_tipai;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.sync.valiuta;
import lt.meldavik.fotokameraapp.db.vadybininko_galimi_klausimai;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Structured messages that bring data: reference lists, photo settings, trip sheets, routes. */
@RunWith(RobolectricTestRunner.class)
public class StructuredMessagesTest {

    private static messages stored(int serverId) {
        // Returns the app's stored copy of a message with the given server id, or null before it
        // is stored.
        return new messages().getServerMessageById(serverId);
    }

    /** The first view under the chat list that matches, or null. */
    private static View inChat(ViewGroup group, Predicate<View> match) {
        // Searches depth-first: each child is tested before its own children are searched, so an
        // outer match wins over one nested inside it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (match.test(v)) return v;
            View found = v instanceof ViewGroup ? inChat((ViewGroup) v, match) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void referenceListsAndPhotoSettingsFillTheirTablesUnseen() {
        grantAll();
        storeUser();
        startApp();
        FakeServer server = server();
        // Country rows carry five or three elements; below, the first row's fourth element and the
        // second row's second element are read.
        int countries = server.pushStructured("{\"salis\":[[1,\"LT\",\"Lietuva\",\"Lithuania\",\"Литва\"],[2,\"PL\",\"Lenkija\"]]}");
        int currencies = server.pushStructured("{\"valiuta\":[[1,\"EUR\"],[2,\"PLN\"]]}");
        int types = server.pushStructured("{\"islaidu_tipai\":[[1,\"Kuras\",\"Fuel\",\"Топливо\"],[2,\"Parkingas\"]]}");
        int questions = server.pushStructured("{\"listTp\":[{\"id\":4,\"lt\":\"Ar pakrauta?\",\"en\":\"Loaded?\",\"ru\":\"Погружено?\",\"order\":1}]}");
        int photo = server.pushStructured("{\"andr_settings\":{\"max_width_height\":2000,\"quality\":50}}");
        // Only the photo settings are waited for; the lists pushed before them are checked
        // straight after.
        waitUntil(() -> settings.getSettings() != null && stored(photo).visible == 1);

        List<salys> lands = salys.getAll();
        assertEquals(2, lands.size());
        assertEquals("Lithuania", lands.get(0).en_pavadinimas);
        assertEquals("PL", lands.get(1).trumpinys);
        assertEquals("PLN", valiuta.getAll().get(1).pavadinimas);
        assertEquals(2, islaidu_tipai.getAll().size());
        assertEquals("Fuel", islaidu_tipai.getAll().get(0).en_pavadinimas);
        List<vadybininko_galimi_klausimai> q = new Select().from(vadybininko_galimi_klausimai.class).execute();
        assertEquals(1, q.size());
        assertEquals("Ar pakrauta?", q.get(0).klasuimas_lt);
        // a size above 600 is taken, a quality under 60 falls back to 85
        assertEquals(2000, settings.getSettings().img_width_height);
        assertEquals(85, settings.getSettings().img_quality);
        // Every one of these messages is handled without being shown, so each ends with visible 1.
        for (int id : new int[]{countries, currencies, types, questions, photo}) {
            assertEquals(1, stored(id).visible);
        }

        // a new list replaces the old one
        server.pushStructured("{\"valiuta\":[[3,\"CHF\"]]}");
        // A one-row list must leave exactly that row, id 3, in the table.
        waitUntil(() -> valiuta.getAll().size() == 1 && valiuta.getAll().get(0)._id == 3);
    }

    @Test
    public void aTripSheetIsStoredAndOfferedInChatAndARepeatIsOnlyConfirmed() throws Exception {
        grantAll();
        storeUser();
        startApp();
        FakeServer server = server();
        // The first entry has no id and must be dropped. The second entry's title has spaces
        // around it, which must be trimmed.
        int id = server.pushStructured("{\"k_lapas\":[{\"pavadinimas\":\"be numerio\"},{\"id\":777,\"pavadinimas\":\" Reisas 777 \","
                + "\"pradzios_laikas\":1700000000,\"spidometro_pradzia\":120500,\"masina\":\"ABC123\",\"masinos_id\":31,"
                + "\"vairuotojas\":\"Jonas\"}]}");
        // The wait is on the message being tagged with the keliones_lapas structure, which the
        // test expects once the sheet is stored.
        waitUntil(() -> stored(id) != null && "keliones_lapas".equals(stored(id).structure));

        keliones_lapas sheet = keliones_lapas.getById(777);
        assertEquals("Reisas 777", sheet.reiso_pavadinimas);
        assertEquals(1700000000L, sheet.data_nuo);
        assertEquals(120500, sheet.spidometras_pradzioje);
        assertEquals("ABC123", sheet.vilkiko_nr);
        assertEquals(31, sheet.vilkiko_id_infotranse);
        // A pushed sheet starts with aktualus 0. Its message keeps visible 0 so it stays in chat,
        // and it is tied to the sheet by structure_id 777.
        assertEquals(0, sheet.aktualus);
        assertEquals(1, keliones_lapas.getAll().size());
        assertEquals(777, stored(id).structure_id);
        assertEquals(0, stored(id).visible);

        ShowMessage chat = Robolectric.buildActivity(ShowMessage.class).setup().get();
        // The chat's button is found by its text, the naujas_keliones_lapas string; clicking it
        // must open the sheet editor with reiso_nr 777.
        Button open = (Button) inChat(ShowMessage.messageList, v -> v instanceof Button
                && chat.getString(R.string.naujas_keliones_lapas).equals(((Button) v).getText().toString()));
        open.performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(VairuotojoKelionesLapasAct.class.getName(), started.getComponent().getClassName());
        assertEquals(777, started.getIntExtra("reiso_nr", 0));

        // Sending the same id again must not overwrite the stored sheet. The app only confirms it
        // with a tblr event listing this message's server id, then hides the message.
        int again = server.pushStructured("{\"k_lapas\":[{\"id\":777,\"pavadinimas\":\"Kitas\"}]}");
        server.waitFor("tblr", a -> a[0] instanceof List && ((List<?>) a[0]).size() == 1
                && ((Number) ((List<?>) a[0]).get(0)).intValue() == again, 20000);
        waitUntil(() -> stored(again).visible == 1);
        assertEquals("Reisas 777", keliones_lapas.getById(777).reiso_pavadinimas);
        assertEquals(1, keliones_lapas.getAll().size());
    }

    /**
     * A route of four points and two drawn legs: point 11 has st_id 1, point 12 is a st_id -1
     * waypoint with km 100, point 13 has km 400 and point 14 has km 20.
     */
    private static final String ROUTE = "{\"vadybMarsr\":["
            + "{\"id\":11,\"st_id\":1,\"lat\":54.68,\"lng\":25.28,\"nr\":1,\"addr\":\"Savanoriu 1\",\"mst\":\"Vilnius\",\"sl\":1,\"data\":\"2024-05-01\",\"t\":20},"
            + "{\"id\":12,\"st_id\":-1,\"lat\":54.9,\"lng\":23.9,\"nr\":2,\"km\":100},"
            + "{\"id\":13,\"st_id\":4,\"lat\":52.2,\"lng\":21.0,\"nr\":3,\"km\":400,\"data\":\"2024-05-02 08:30:00\"},"
            + "{\"id\":14,\"st_id\":7,\"lat\":52.3,\"lng\":21.1,\"nr\":4,\"km\":20}],"
            + "\"route_id\":900,\"r_pav\":\"Vilnius-Warszawa\",\"viso_km\":520,\"reiso_nr\":777,"
            + "\"papild_tsk\":[{\"id1\":11,\"id2\":12,\"st1\":1,\"st2\":-1,\"poly\":\"[[54.68,25.28],[54.9,23.9]]\"},"
            + "{\"id1\":12,\"id2\":13,\"st1\":-1,\"st2\":4,\"poly\":\"[[54.9,23.9],[52.2,21.0]]\"}]}";

    @Test
    public void aRouteIsStoredWithItsPointsAndShownWithNavigationButtons() throws Exception {
        grantAll();
        storeUser();
        startApp();
        int id = server().pushStructured(ROUTE);
        // the legs' km are worked out last
        waitUntil(() -> new mapData().getRouteById(900) != null && new mapData().getRouteById(900).getPoints().size() == 4
                && new mapData().getRouteById(900).getPoints().get(0).km == 500);

        // Traced from ROUTE: the first stop's leg runs through the waypoint to point 13, so its km
        // is 100 plus 400, giving 500; point 13 gets the 20 km to point 14.
        fullRoute route = new mapData().getRouteById(900);
        assertEquals(id, route.getMapData().server_id);
        assertEquals("Vilnius-Warszawa", route.getAboutRoute());
        assertEquals(520, route.getMapData().viso_km);
        assertEquals(777, route.getMapData().reiso_nr);
        List<mapDataArray> points = route.getPoints();
        // st_id 1 loads, -1 is a waypoint, 2 and 4 unload, others are plain points
        assertEquals(0, points.get(0).type);
        assertEquals(2, points.get(1).type);
        assertEquals(1, points.get(2).type);
        assertEquals(9, points.get(3).type);
        assertEquals("Vilnius", points.get(0).miestas);
        assertEquals(20, points.get(0).tonos_vadyb);
        // The expected date comes through dataFixer.timestampToUnix rather than a fixed number.
        assertEquals((int) dataFixer.timestampToUnix("2024-05-02 08:30:00"), points.get(2).date);
        // the waypoint's km are added to the leg of the stop before it
        assertEquals(500.0, points.get(0).km, 0.001);
        assertEquals(20.0, points.get(2).km, 0.001);
        List<marsruto_papildomi_taskai> legs = new marsruto_papildomi_taskai().get(900);
        assertEquals(2, legs.size());
        assertEquals("[[54.9,23.9],[52.2,21.0]]", legs.get(1).encoded_array_json);
        // The message's file-list entry marks it as a route and points to route 900; the message
        // itself stays visible 0, so chat shows it.
        fileList marker = new fileList().getFileList(id).get(0);
        assertEquals(1, marker.isRoute);
        assertEquals(900, marker.isRouteId);
        assertEquals(0, stored(id).visible);

        ShowMessage chat = Robolectric.buildActivity(ShowMessage.class).setup().get();
        // A visible openRouteButtonslayout anywhere under the chat list shows that the route
        // message rendered its navigation buttons.
        assertNotNull(inChat(ShowMessage.messageList, v -> v.getId() == R.id.openRouteButtonslayout && v.getVisibility() == View.VISIBLE));

        // sent again, the route keeps what the driver set: the current route, notes and amounts
        mapData md = route.getMapData();
        md.currentActual = 1;
        md.save();
        mapDataArray first = points.get(0);
        first.vairuotojoPastabos = "vartai is kiemo";
        first.tonos_vair = 19;
        first.save();
        int again = server().pushStructured(ROUTE.replace("Vilnius-Warszawa", "Vilnius-Varsuva"));
        // The wait needs both the new message's server id and the recomputed 500 km, so the checks
        // below run on the finished second import.
        waitUntil(() -> new mapData().getRouteById(900) != null && new mapData().getRouteById(900).getMapData().server_id == again
                && new mapData().getRouteById(900).getPoints().size() == 4 && new mapData().getRouteById(900).getPoints().get(0).km == 500);
        fullRoute renewed = new mapData().getRouteById(900);
        assertEquals("Vilnius-Varsuva", renewed.getAboutRoute());
        assertEquals(1, renewed.getMapData().currentActual);
        assertEquals("vartai is kiemo", renewed.getPoints().get(0).vairuotojoPastabos);
        assertEquals(19, renewed.getPoints().get(0).tonos_vair);
    }
}
