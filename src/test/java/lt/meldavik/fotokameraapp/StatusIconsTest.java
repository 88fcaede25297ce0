/*
 * Drives the app under Robolectric against the shared fake server and checks two status icons on
 * the menu and chat screens. The first test cuts and restores the server connection while a photo
 * waits to be sent. It then follows that photo through the server's request until both icons
 * clear. The second test pushes an update notice and checks the menu's updates icon.
 */
package lt.meldavik.fotokameraapp;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.smallClass.fileStream;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusIconsTest {

    @Test
    public void noInternetFollowsTheSocketAndUnsentPhotosTheUploadQueue() throws Exception {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        // With the server up, the no-internet icon must clear before anything else is checked, and
        // no photo is waiting yet.
        waitUntil(() -> menu.findViewById(R.id.neraInternetoLayout).getVisibility() == View.GONE);
        assertEquals(View.GONE, menu.findViewById(R.id.yra_neisiustu_fotoLayout).getVisibility());

        // Stopping the fake server drops the app's connection, and the menu's icon has to show it.
        server().stop();
        waitUntil(() -> menu.findViewById(R.id.neraInternetoLayout).getVisibility() == View.VISIBLE);

        menu.findViewById(R.id.returnPhotos).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The file is written into fileStream.PATH before send is pressed, so the camera screen
        // has a file to queue while offline; its four bytes only serve as content for the upload
        // check.
        new File(fileStream.PATH).mkdirs();
        try (FileOutputStream photo = new FileOutputStream(new File(fileStream.PATH, "image_1700000000000"))) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        camera.findViewById(R.id.persiustiNuotrauka).performClick();
        // Sending while offline opens the chat, where both icons must show: no connection, and a
        // photo still queued.
        ShowMessage chat = Robolectric.buildActivity(ShowMessage.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        View noInternet = chat.findViewById(R.id.neraInternetoLayout), unsentPhotos = chat.findViewById(R.id.yra_neisiustu_fotoLayout);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertEquals(View.VISIBLE, unsentPhotos.getVisibility());

        server().start();
        waitUntil(() -> noInternet.getVisibility() == View.GONE);
        // Once reconnected, the app sends the photo's message first. The server then asks for the
        // file by that message's server id, and the unsent-photo icon is expected to clear only
        // after the upload lands.
        waitUntil(() -> server().messages().stream().anyMatch(m -> m.fields.containsKey("restricted_file")));
        int photoMessage = server().messages().stream().filter(m -> m.fields.containsKey("restricted_file")).findFirst().get().serverId;
        server().pushStructured("{\"restricted_file_sms_id\":" + photoMessage + "}");
        waitUntil(() -> !server().photos(photoMessage).isEmpty());
        waitUntil(() -> unsentPhotos.getVisibility() == View.GONE);
    }

    @Test
    public void updatesShowAfterTheServerSaysThereAreSome() {
        grantAll();
        storeUser();
        ActivityController<MenuActivity> menu = startApp();
        View updates = menu.get().findViewById(R.id.yraAtnaujinimaiLayout);
        assertEquals(View.GONE, updates.getVisibility());

        // The push sets the stored user's haveUpgrades to 1. The menu is then paused, resumed and
        // idled 4000 ms before its updates icon is read.
        server().push("HaveUpdated");
        waitUntil(() -> thisUserData.getUser().haveUpgrades == 1);
        menu.pause().resume();
        idle(4000);
        assertEquals(View.VISIBLE, updates.getVisibility());
    }
}
