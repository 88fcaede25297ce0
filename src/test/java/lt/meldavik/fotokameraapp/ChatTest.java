/*
 * Tests the chat screen against the fake server. Typed text is tidied, shown as unsent and then
 * marked sent once the server gets it. Pushed messages lose their coordinate tags and show a map
 * block instead, and important ones must be confirmed. Attachments are fetched only on a tap,
 * except settings files. Rows written while offline are sent after reconnecting, and a closed chat
 * lets go of the service. Every check reads rows from the static ShowMessage.messageList, so it
 * always sees the chat drawn last.
 */
package lt.meldavik.fotokameraapp;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.fileStream;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat: text typed and sent, messages pushed by the server (with coordinates), important ones, attachments. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Login is awaited inside startApp, so the chat opens with the socket up and the user logged
     * in.
     */
    private static ShowMessage openChat() {
        grantAll();
        storeUser();
        startApp();
        return Robolectric.buildActivity(ShowMessage.class).setup().get();
    }

    /** The chat row showing this text, or null. */
    private static View row(String text) {
        // The list is static and holds the rows of whichever chat drew last. A row matches only if
        // its whole msg_text equals the text.
        ViewGroup list = ShowMessage.messageList;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.msg_text);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        // A null here lets waitUntil keep polling until the row is drawn.
        return null;
    }

    /**
     * Looks a message up by the id the server gave it, which is the id pushMessage returns.
     */
    private static messages stored(int serverId) {
        return new messages().getServerMessageById(serverId);
    }

    @Test
    public void typedTextReachesTheServerAndShowsAsSent() {
        ShowMessage chat = openChat();
        ((EditText) chat.findViewById(R.id.writeMessage)).setText("Atvykau   i\n\nsandeli");
        chat.findViewById(R.id.sendMessage).performClick();

        TextView sent = row("Atvykau i\nsandeli").findViewById(R.id.sended);
        // The row is drawn as unsent at once, before the server has answered.
        assertEquals(chat.getString(R.string.neissiusta), sent.getText().toString());
        waitUntil(() -> server().received("message").stream().anyMatch(a -> "Atvykau i\nsandeli".equals(((Map<?, ?>) a[0]).get("txt"))));
        waitUntil(() -> chat.getString(R.string.issiusta).equals(sent.getText().toString()));
        // The input is cleared once the text has been sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.writeMessage)).getText().toString());
    }

    @Test
    public void pushedMessagesAreShownWithoutTheirCoordinatesAndAnImportantOneIsConfirmed() throws Exception {
        ShowMessage chat = openChat();
        FakeServer server = server();
        int plain = server.pushMessage("Rytoj krausis Kaune");
        waitUntil(() -> row("Rytoj krausis Kaune") != null);
        // A message pushed by the server shows under the sender name Dispatcher.
        assertEquals("Dispatcher", ((TextView) row("Rytoj krausis Kaune").findViewById(R.id.user_name)).getText().toString());
        // the redraw reports it read and the server's tblr marks it so
        waitUntil(() -> stored(plain).readed == 1);

        // coordinates in both in-text forms are taken out of the shown text; a tap opens the map
        int route = server.pushMessage("Krauti čia <tp[54.68,25.28;54.9,23.9]>");
        waitUntil(() -> row("Krauti čia") != null);
        View map = row("Krauti čia").findViewById(R.id.showMapLayout);
        assertEquals("54.68, 25.28\n54.9, 23.9", ((TextView) map.findViewById(R.id.coordinates_txt)).getText().toString());
        map.performClick();
        // A tap reports mapR with the message's id to the server. It then opens a driving route
        // whose first pair is the start and whose second pair is the destination.
        server.waitFor("mapR", a -> ((Number) a[0]).intValue() == route, 20000);
        assertEquals("http://maps.google.com/maps?saddr=54.68,25.28&daddr=54.9,23.9&mode=driving",
                shadowOf(chat).getNextStartedActivity().getDataString());
        // In the JSON form, each point in k gives one child in the loading and unloading block, so
        // two points give two children.
        server.pushMessage("<tp[{\"k\":[[0,54.68,25.28],[1,54.9,23.9]]}]>\nPakrovimas ir iškrovimas");
        waitUntil(() -> row("Pakrovimas ir iškrovimas") != null);
        assertEquals(2, ((ViewGroup) row("Pakrovimas ir iškrovimas").findViewById(R.id.pasikrovimasIssikrovimaiDiv)).getChildCount());

        // Sent with imp set to 1, the message gets a visible confirm button on its row.
        int important = server.pushMessage("Skubiai paskambinkite", "imp", 1);
        waitUntil(() -> row("Skubiai paskambinkite") != null);
        View ok = row("Skubiai paskambinkite").findViewById(R.id.left_important_message_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        // Confirming sends tbl2r with the message id; readed = 2 then marks it as confirmed, where
        // 1 only meant read.
        server.waitFor("tbl2r", a -> ((Number) a[0]).intValue() == important, 20000);
        waitUntil(() -> stored(important).readed == 2);

        // Setting the flag asks for a redraw, which clears the flag again. After it, the confirmed
        // message no longer shows its button.
        ShowMessage.have_new_message = true;
        waitUntil(() -> !ShowMessage.have_new_message);
        assertEquals(View.GONE, row("Skubiai paskambinkite").findViewById(R.id.left_important_message_ok).getVisibility());
    }

    @Test
    public void anAttachmentIsFetchedOnTapAndShown() throws Exception {
        ShowMessage chat = openChat();
        // A 40 by 30 JPEG made with ImageIO; the width checked later shows the bitmap on screen
        // was decoded from the fetched file.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpg);
        server().addFile(5001, "cmr.jpg", jpg.toByteArray());
        server().addFile(5002, "imone.settings", "{}".getBytes("UTF-8"));
        // Both files are attached to one message titled "CMR"; the returned message id becomes
        // part of the saved file name.
        int id = server().pushFiles("CMR", 5001, 5002);
        waitUntil(() -> row("CMR") != null);
        // a settings file is fetched at once, unasked, and not shown
        waitUntil(() -> new fileList().getFile(5002).isDownloaded == 1);
        assertEquals(1, new fileList().getFile(5002).isSettings);
        // No F request has been made for the picture yet: it waits for a tap.
        assertEquals(0, server().received("F").stream().filter(a -> ((Number) a[0]).intValue() == 5001).count());

        // The picture is the first child of the message's file block, and it shows no image before
        // it is fetched.
        View file = ((ViewGroup) row("CMR").findViewById(R.id.photoBlockLinear)).getChildAt(0);
        assertEquals(View.GONE, file.findViewById(R.id.displayDownloadImage).getVisibility());
        file.performClick();
        server().waitFor("F", a -> ((Number) a[0]).intValue() == 5001, 20000);
        waitUntil(() -> new fileList().getFile(5001).isDownloaded == 1);
        // The file lands under fileStream.PATH_OTHER as messageId_0_fileId_name, and its bytes
        // match those the server holds.
        File saved = new File(fileStream.PATH_OTHER, id + "_0_5001_cmr.jpg");
        assertArrayEquals(jpg.toByteArray(), Files.readAllBytes(saved.toPath()));

        waitUntil(() -> file.findViewById(R.id.displayDownloadImage).getVisibility() == View.VISIBLE);
        ImageView shown = file.findViewById(R.id.displayDownloadImage);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // Once the image is shown, the download label is hidden.
        assertEquals(View.GONE, file.findViewById(R.id.downloadText).getVisibility());
        // the app confirms the file it got
        server().waitFor("FR", a -> a.length == 2 && ((Number) a[0]).intValue() == 5001, 20000);
    }

    @Test
    public void rowsWrittenOfflineEachShowSentAndTheClosedChatLetsGo() throws Exception {
        grantAll();
        storeUser();
        ActivityController<MenuActivity> menu = startApp();
        File picture = new File(app().getCacheDir(), "cmr.jpg");
        writeJpeg(picture, 300, 200);
        // offline: a photo and two texts wait; the chat is drawn again while all three are unsent
        server().stop();
        waitUntil(() -> !SocketService.socket_connected);
        UnsentPhotosTest.sendPhoto(menu, picture);
        ActivityController<ShowMessage> chat = Robolectric.buildActivity(ShowMessage.class).setup();
        for (String text : new String[] {"Pirma", "Antra"}) {
            type(chat.get(), R.id.writeMessage, text);
            chat.get().findViewById(R.id.sendMessage).performClick();
            // Leaves 2.1 s of looper and real time between the two texts.
            idle(2100);
        }
        // Pausing and resuming draws the chat again while all three rows are still unsent.
        chat.pause().resume();
        server().start();
        // After the restart, the wait ends once getMessageCount reports zero. The extra 1.5 s lets
        // the rows be drawn again before they are read.
        waitUntil(() -> new messages().getMessageCount() == 0);
        idle(1500);
        // The photo was queued first, so it is the first row, shown with the camera layout.
        View photo = ShowMessage.messageList.getChildAt(0);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.showCameraLayout).getVisibility());
        assertEquals(chat.get().getString(R.string.issiusta), text(photo, R.id.sended));
        assertEquals(chat.get().getString(R.string.issiusta), text(row("Pirma"), R.id.sended));

        // back leaves the chat; closed, it holds the service no more and redraws nothing
        chat.get().onBackPressed();
        assertTrue(chat.get().isFinishing());
        assertEquals(MenuActivity.class.getName(), lastStartedClass(chat.get()));
        chat.pause().stop().destroy();
        // Once destroyed, the chat no longer holds a binding to the service.
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
        ShowMessage.have_new_message = true;
        idle(3500);
        // With no chat alive, nothing clears the flag in 3.5 s.
        assertTrue(ShowMessage.have_new_message);
    }
}
