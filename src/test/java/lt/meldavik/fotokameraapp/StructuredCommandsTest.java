/*
 * Pushes structured command messages from the fake server into a running app and checks each one
 * by what it leaves in the database or settings, or by what the app sends back. Helpers read the
 * server's recorded "message" events by position, so a test notes the count before a command and
 * looks only at what came after it. Commands that are handled without being shown are expected to
 * end with visible 1 on their stored copy. The three tests cover deleting data, reports the server
 * asks for, and remote actions such as uploading a requested photo or changing the server address.
 */
package lt.meldavik.fotokameraapp;


import com.activeandroid.Model;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photoIsSended;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.db.tracking_gps;
import lt.meldavik.fotokameraapp.db.vairuotojo_islaidos_grynais;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Structured messages that command the app, each checked by what it leaves and sends back. */
@RunWith(RobolectricTestRunner.class)
public class StructuredCommandsTest {

    private static messages stored(int serverId) {
        // Looks up the app's stored copy of a message by the id the server gave it; the result is
        // null until the app has stored it.
        return new messages().getServerMessageById(serverId);
    }

    private static int rows(Class<? extends Model> table) {
        // Counts every row in the given table.
        return new Select().from(table).execute().size();
    }

    /** Texts of the messages the app sent from the given count of "message" events on. */
    private static List<String> sentSince(int from) {
        List<String> texts = new ArrayList<>();
        List<Object[]> sent = server().received("message");
        // The start index is capped at the event count, so a start that is too large gives an
        // empty list instead of an out-of-range error; for example, from 5 with 3 events reads
        // nothing. Each event's first argument is read as a map and its txt entry taken.
        for (Object[] m : sent.subList(Math.min(from, sent.size()), sent.size())) texts.add((String) ((Map<?, ?>) m[0]).get("txt"));
        return texts;
    }

    private static int sent() {
        return server().received("message").size();
    }

    /**
     * The structured JSON of the first message sent from `from` on that holds the key. (The
     * server's message store keeps one message per app row id, and row ids start again in each
     * test, so the events are read.)
     */
    private static JSONObject reply(int from, String key) {
        // Waits for a match and then searches again, because the wait does not keep the
        // condition's result.
        waitUntil(() -> sentWith(from, key) != null);
        return sentWith(from, key);
    }

    private static JSONObject sentWith(int from, String key) {
        for (String txt : sentSince(from)) {
            // Only texts with the structured prefix are parsed; other texts are skipped.
            if (!txt.startsWith("<structured_message[")) continue;
            try {
                // Drops the 20-character prefix and the last two characters to leave the JSON
                // body; a text that still fails to parse is passed over.
                JSONObject json = new JSONObject(txt.substring(20, txt.length() - 2));
                if (json.has(key)) return json;
            } catch (JSONException e) {
                // not this one
            }
        }
        return null;
    }

    private static void start() {
        grantAll();
        storeUser();
        startApp();
    }

    /**
     * Saves a message row as if it came from the server. gautaSiusta 1 sets fromID 0 and any other
     * value sets 1; every row is marked read.
     */
    private static messages incoming(int serverId, int visible, int gautaSiusta) {
        messages m = new messages();
        m.server_id = serverId;
        m.message = "zinute " + serverId;
        m.visible = visible;
        m.gauta_siusta = gautaSiusta;
        m.fromID = gautaSiusta == 1 ? 0 : 1;
        m.readed = 1;
        m.save();
        return m;
    }

    @Test
    public void deleteCommandsWipeWhatTheyName() {
        start();
        // Builds 201 rows with visible 0 (server ids 20000 to 20200) plus one row with visible 1
        // and gauta_siusta 1. The command must delete that last row and the oldest of the 201.
        messages oldest = incoming(20000, 0, 0);
        for (int i = 1; i <= 200; i++) incoming(20000 + i, 0, 0);
        messages hiddenSent = incoming(30000, 1, 1);
        int old = server().pushStructured("{\"delete_old_messages\":1}");
        // The wait ends on the deletion of the visible-1 row; the counts below are read once it is
        // gone.
        waitUntil(() -> messages.byId(hiddenSent.getId()) == null);
        // at most 200 shown messages stay, the oldest go
        assertEquals(200, messages.visoMatomuZinuciu());
        assertNull(messages.byId(oldest.getId()));
        // The command message itself stays stored, but with visible 1.
        assertEquals(1, stored(old).visible);

        server().pushStructured("{\"delete_all_messages\":1}");
        waitUntil(() -> rows(messages.class) == 0);

        // Puts one row in each other table that delete_all must clear, so an empty table
        // afterwards shows the command reached it.
        keliones_lapas sheet = new keliones_lapas();
        sheet.reiso_nr = 5;
        sheet.save();
        mapData route = new mapData();
        route._id = 6;
        route.save();
        mapDataArray point = new mapDataArray();
        point.routeId = 6;
        point.save();
        fileList file = new fileList();
        file.fileId = 7;
        file.save();
        photos photo = new photos();
        photo.fileName = "image_1";
        photo.save();
        new photoIsSended().save();
        new vairuotojo_islaidos_grynais().save();
        server().pushStructured("{\"delete_all\":1}");
        // The wait covers only the last two tables; the rest are then checked as one sum, which is
        // 0 only if every one of them is empty.
        waitUntil(() -> rows(vairuotojo_islaidos_grynais.class) == 0 && rows(photoIsSended.class) == 0);
        assertEquals(0, rows(messages.class) + rows(fileList.class) + rows(mapData.class) + rows(mapDataArray.class)
                + rows(keliones_lapas.class) + rows(photos.class));
    }

    private static tracking_gps fix(double lat, int daysAgo) {
        // Saves a GPS fix dated daysAgo whole days before now, at 86400 s a day; for example, 2
        // days gives unix() minus 172800.
        tracking_gps g = new tracking_gps();
        g.lat = lat;
        g.lng = 25.0;
        g.timestamp = tracking_gps.unix() - daysAgo * 86400;
        g.accuracy = 12;
        g.moving = 1;
        g.save();
        return g;
    }

    @Test
    public void reportCommandsAnswerTheServer() throws Exception {
        start();
        FakeServer server = server();
        // Wall time in seconds, taken before the command so the end of the sending window can be
        // bounded.
        int now = (int) (System.currentTimeMillis() / 1000);
        int gps = server.pushStructured("{\"gps\":10}");
        waitUntil(() -> new _config(app()).send_gps_struct() > 0);
        // without the track.gps app the app sends its own fixes for the given minutes
        int until = new _config(app()).send_gps_struct();
        // 10 minutes is 600 s after now; the 30 s upper margin covers the time between reading now
        // and the app handling the command.
        assertTrue(until >= now + 600 && until <= now + 630);
        waitUntil(() -> stored(gps).visible == 1 && stored(gps).readed == 1);

        // Fixes 2, 20 and 40 days old: the week history must return only the first, and the month
        // history the first two.
        tracking_gps week = fix(54.1, 2);
        fix(54.2, 20);
        fix(54.3, 40);
        // The event count is taken before each command so that reply reads only answers to that
        // command.
        int from = sent();
        server.pushStructured("{\"gps_savaites_istorija\":1}");
        JSONArray history = reply(from, "gps_history").getJSONArray("gps_history");
        assertEquals(1, history.length());
        JSONObject first = history.getJSONObject(0);
        assertEquals(week.getId().intValue(), first.getInt("gpsID"));
        assertEquals(54.1, first.getDouble("lat"), 1e-9);
        assertEquals(week.timestamp, first.getInt("tm"));
        assertEquals(12, first.getInt("accuracy"));
        from = sent();
        server.pushStructured("{\"gps_menesio_istorija\":1}");
        assertEquals(2, reply(from, "gps_history").getJSONArray("gps_history").length());

        from = sent();
        server.pushStructured("{\"tikrinti_apn\":1}");
        JSONObject apn = reply(from, "app_log");
        assertEquals(PHONE, apn.getString("phone"));
        // on Wi-Fi the report goes at once, without probing other hosts
        assertEquals(1, apn.getInt("wifi"));
        assertTrue(apn.has("mobile_data"));

        int usage = server.received("internet_usage").size();
        server.pushStructured("{\"kiek_suvartojo_interneto\":1}");
        // The usage answer comes as its own event with two arguments: a map holding an internet
        // entry, then a number.
        Object[] answer = server.waitFor("internet_usage", a -> a.length == 2 && a[1] instanceof Number, 20000);
        assertTrue(((Map<?, ?>) answer[0]).containsKey("internet"));
        assertTrue(server.received("internet_usage").size() > usage);

        int db = server.pushStructured("{\"db_analize\":1}");
        // The analysis answers with a log event whose text is JSON of counts. These must match the
        // app's own message counts, with no routes and an empty unsent-photo list.
        Object[] log = server.waitFor("log", a -> String.valueOf(a[0]).contains("kiek_zinuciu"), 20000);
        JSONObject counts = new JSONObject((String) log[0]);
        assertEquals(messages.visoZinuciu(), counts.getInt("kiek_zinuciu"));
        assertEquals(messages.visoMatomuZinuciu(), counts.getInt("kiem_matomu_zinuciu"));
        assertEquals(0, counts.getInt("viso_marsrutu"));
        assertEquals("[]", counts.getString("neissiustu_foto_list"));
        assertEquals(1, stored(db).visible);
    }

    @Test
    public void remoteCommandsActAndReport() throws Exception {
        start();
        FakeServer server = server();

        // With the named package installed, the command must start an activity in that package and
        // end with its own message hidden.
        install("com.teamviewer.quicksupport.market", 0);
        int tv = server.pushStructured("{\"teamviewer\":1}");
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("com.teamviewer.quicksupport.market", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, stored(tv).visible);

        // a photo message the server already knows (id 9000) whose photo is still unsent
        File picture = new File(app().getExternalFilesDir(null), "image_1712");
        Files.write(picture.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        messages photoMessage = incoming(9000, 0, 1);
        photoMessage.type = 3;
        photoMessage.save();
        photos photo = new photos();
        // The photos row is tied to the message by its local row id and to the server by photo_id
        // 9000; photoIsSended records the same row id.
        photo._id = photoMessage.getId().intValue();
        photo.photo_id = 9000;
        photo.fileName = "image_1712";
        photo.filePath = picture.getPath();
        photo.save();
        photoIsSended state = new photoIsSended();
        state.sms_id = photoMessage.getId().intValue();
        state.save();
        server.pushStructured("{\"restricted_file_sms_id\":9000}");
        // The app must answer the request with an r_fl event for id 9000 whose r_file is 9, upload
        // the file bytes under the file's name, and mark the photo as sent.
        server.waitFor("r_fl", a -> a[0] instanceof Map && ((Number) ((Map<?, ?>) a[0]).get("id")).intValue() == 9000, 20000);
        assertEquals(9, ((Number) ((Map<?, ?>) server.received("r_fl").get(0)[0]).get("r_file")).intValue());
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), server.photos(9000).get("image_1712"));
        assertEquals(1, new Select().from(photos.class).where("photo_id = ?", 9000).<photos>executeSingle().photo_is_sended);

        // without the navigation app the route can't be read: the error goes back
        int from = sent();
        server.pushStructured("{\"getSygicRoute\":1}");
        JSONObject sygic = reply(from, "sygicRoute");
        assertEquals("Service not connected", sygic.getString("error"));
        assertEquals(0, sygic.getInt("route_id"));

        // a block that doesn't parse: its error goes back as a message
        int bad = sent();
        // A salis row of two elements, where the reference-list test sends rows of three or five,
        // is expected to come back as a text starting with the parse-error heading.
        server.pushStructured("{\"salis\":[[1,\"LT\"]]}");
        waitUntil(() -> sentSince(bad).stream().anyMatch(t -> t.startsWith("[Klaida JSON parsinime]\n\n")));

        // the new address is saved; the restart it schedules 3 s later is never let run here
        // (polled without idling the main looper)
        server.pushStructured("{\"new_server_ip\":\"1.2.3\"}");
        // A plain message pushed after the malformed address acts as a marker: the test waits for
        // it to be stored before checking that the three-part address was not taken.
        int next = server.pushMessage("po adreso");
        long end = System.currentTimeMillis() + 20000;
        while (stored(next) == null && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("127.0.0.1", new _config(app()).server_ip());
        int ip = server.pushStructured("{\"new_server_ip\":\"192.0.2.77\"}");
        while (!"192.0.2.77".equals(new _config(app()).server_ip()) && System.currentTimeMillis() < end) Thread.sleep(50);
        // A well-formed address is saved, and its command message ends both hidden and read.
        assertEquals("192.0.2.77", new _config(app()).server_ip());
        messages ipMessage = stored(ip);
        assertEquals(1, ipMessage.visible);
        assertEquals(1, ipMessage.readed);
    }
}
