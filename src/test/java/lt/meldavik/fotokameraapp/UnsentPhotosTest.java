/*
 * Drives the app under Robolectric against a fake server to check that a photo sent while the
 * socket is down reaches the server as a message without its picture, is listed apart on the
 * unsent photos screen, and uploads its picture when resent from there. sendPhoto repeats the
 * camera flow for each picture, and groups gives the container of photo group rows that every
 * check on that screen counts. The server is stopped and started around the second send, and
 * waitUntil and waitFor poll for the results that arrive asynchronously.
 */
package lt.meldavik.fotokameraapp;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.network.SocketService;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnsentPhotosTest {

    /** Sends one picture from the photo screen as the top bar opens it. */
    static void sendPhoto(ActivityController<MenuActivity> menu, File picture) {
        // Robolectric records a started activity instead of launching it, so the camera screen is
        // built by hand from the recorded intent; getNextStartedActivity also takes that intent
        // off the queue, so each call gets its own.
        menu.get().findViewById(R.id.returnPhotos).performClick();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup();
        pickFromGallery(camera, picture);
        camera.get().findViewById(R.id.persiustiNuotrauka).performClick();
    }

    /**
     * Each child of this container is one photo group row, so child counts are group counts.
     */
    static ViewGroup groups(NeissiustosNuotraukos screen) {
        return screen.findViewById(R.id.noImageDiv);
    }

    @Test
    public void groupsSentOfflineAreListedApartAndResent() throws Exception {
        // Permissions and a stored user come before startApp so the menu opens logged in.
        grantAll();
        storeUser();
        ActivityController<MenuActivity> menu = startApp();
        FakeServer server = server();
        File online = new File(app().getCacheDir(), "online.jpg"), offline = new File(app().getCacheDir(), "offline.jpg");
        writeJpeg(online, 300, 200);
        writeJpeg(offline, 200, 300);

        sendPhoto(menu, online);
        // Waits up to 20000 ms for the first photo's r_fl, so the online send is done before the
        // connection is cut.
        server.waitFor("r_fl", args -> true, 20000);

        // the connection is lost: the next photo message waits and goes out without its picture
        server.stop();
        // The offline photo is sent only after the app sees the socket as down, so it takes the
        // queued path.
        waitUntil(() -> !SocketService.socket_connected);
        sendPhoto(menu, offline);
        server.start();
        // Both messages must reach the server and getMessageCount must report zero before index 1
        // can be read as the queued message.
        waitUntil(() -> server.messages().size() == 2 && new messages().getMessageCount() == 0);
        FakeServer.Message queued = server.messages().get(1);
        // restricted_file 1 with no photos under its server id shows the message arrived without
        // its picture.
        assertEquals(1, queued.fields.get("restricted_file"));
        assertTrue(server.photos(queued.serverId).isEmpty());

        menu.pause().resume();
        View unsentIcon = menu.get().findViewById(R.id.yra_neisiustu_fotoLayout);
        assertEquals(View.VISIBLE, unsentIcon.getVisibility());
        unsentIcon.performClick();
        NeissiustosNuotraukos screen = Robolectric.buildActivity(NeissiustosNuotraukos.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        // The screen opens on the unsent list: only the offline group, offering try_send_again.
        assertEquals(1, groups(screen).getChildCount());
        View unsent = groups(screen).getChildAt(0);
        assertEquals(View.VISIBLE, unsent.findViewById(R.id.try_send_again).getVisibility());
        // issiusti_foto switches to the sent list, where the one row is the online group marked
        // sekmingai_issiusta.
        screen.findViewById(R.id.issiusti_foto).performClick();
        assertEquals(1, groups(screen).getChildCount());
        assertEquals(View.VISIBLE, groups(screen).getChildAt(0).findViewById(R.id.sekmingai_issiusta).getVisibility());

        screen.findViewById(R.id.neissiusti_foto).performClick();
        groups(screen).getChildAt(0).findViewById(R.id.try_send_again).performClick();
        // The filter matches the queued message's server id, so the earlier r_fl of the online
        // photo cannot satisfy it.
        Object[] receipt = server.waitFor("r_fl", args -> queued.serverId == (int) ((Map<?, ?>) args[0]).get("id"), 20000);
        assertEquals(9, ((Map<?, ?>) receipt[0]).get("r_file"));
        Map<String, byte[]> uploaded = server.photos(queued.serverId);
        assertEquals(1, uploaded.size());
        // The upload must hold exactly one picture, byte for byte the offline file.
        assertArrayEquals(Files.readAllBytes(offline.toPath()), uploaded.values().iterator().next());
        // After the resend the unsent list empties and the sent list shows both groups.
        waitUntil(() -> groups(screen).getChildCount() == 0);
        screen.findViewById(R.id.issiusti_foto).performClick();
        assertEquals(2, groups(screen).getChildCount());
    }
}
