/*
 * Drives the account screen end to end against the test server from AppHarness. Each test logs in,
 * lets the server push data, and opens LoggedInActivity from the intent the menu's settings button
 * starts. It then answers the password prompts and checks the toasts, the stored user, the message
 * and route counts, and what the server received. The helpers open, answer and find are shared by
 * the tests, and open must run first in those that need a stored user.
 */
package lt.meldavik.fotokameraapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.thisUserData;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen (LoggedInActivity), opened by the launcher's settings button. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A logged-in app with a chat message and a route from the server, and its account screen. */
    private static LoggedInActivity open() {
        // The chat message and the route's structured message are both stored as messages, so the
        // wait is for two messages and one route.
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        server().pushMessage("Labas");
        server().pushStructured(RouteMapTest.ROUTE);
        waitUntil(() -> messages.visoZinuciu() == 2 && mapData.visoMarsrutu() == 1);
        menu.findViewById(R.id.settingsButton).performClick();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        LoggedInActivity account = Robolectric.buildActivity(LoggedInActivity.class, settings).setup().get();
        // Clearing here means later getNextStartedActivity calls see only what the account screen
        // itself starts.
        shadowOf(account).clearNextStartedActivities();
        return account;
    }

    /** Types the password into the prompt the button opens and taps OK. */
    private static void answer(View button, String password) {
        // The click opens the prompt. Its first EditText takes the password, and the main looper
        // is idled so that the toast and any posted work run before the caller asserts.
        button.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), EditText.class).setText(password);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheAccountAndLogsOutOnlyWithTheRightPassword() throws Exception {
        LoggedInActivity account = open();
        // Labels and values are joined by a colon and two spaces.
        assertEquals(account.getString(R.string.telefono_numeris) + ":  " + PHONE, text(account.getWindow().getDecorView(), R.id.TelefonoNumeris));
        assertEquals(account.getString(R.string.kliento_kodas) + ":  " + DATABASE, text(account.getWindow().getDecorView(), R.id.KlientoKodas));
        assertEquals("Version: 90", text(account.getWindow().getDecorView(), R.id.version));
        // Waits for the opened screen's "X" event to reach the server before any button is
        // pressed.
        waitUntil(() -> !server().received("X").isEmpty());

        // A wrong password only shows a toast: the user, the messages and the screen all stay as
        // they were.
        answer(account.findViewById(R.id.logOut), "blogas");
        assertEquals(account.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNotNull(thisUserData.getUser());
        assertEquals(2, messages.visoZinuciu());
        assertNull(shadowOf(account).getNextStartedActivity());

        // Counting earlier logouts first makes the wait end only on the logout this click sends.
        // The password typed in upper case is still accepted.
        int before = server().received("logout").size();
        answer(account.findViewById(R.id.logOut), PASSWORD.toUpperCase());
        assertEquals(account.getString(R.string.successfully_signed_out), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> server().received("logout").size() > before);
        assertNull(thisUserData.getUser());
        assertEquals(0, messages.visoZinuciu());
        assertEquals(0, mapData.visoMarsrutu());
        // The login screen comes back with the phone and client code filled in and the password
        // empty.
        Intent toLogin = shadowOf(account).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.telNr)).getText().toString());
        assertEquals(DATABASE, ((EditText) login.findViewById(R.id.clientCode)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void clearsTheMessagesAndResetsTheServerAddress() {
        LoggedInActivity account = open();
        // Clearing removes both the messages and the routes but keeps the logged-in user.
        answer(account.findViewById(R.id.valytiZinutes), PASSWORD);
        assertEquals(account.getString(R.string.messages_have_been_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.visoZinuciu());
        assertEquals(0, mapData.visoMarsrutu());
        assertNotNull(thisUserData.getUser());

        assertEquals(View.VISIBLE, account.findViewById(R.id.ip_address).getVisibility());
        assertTrue(text(account.getWindow().getDecorView(), R.id.ip_address).endsWith("127.0.0.1"));
        answer(account.findViewById(R.id.reset_ip), "blogas");
        assertEquals(account.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", new _config(app()).server_ip());
        // the right password drops the address; the process restart waits 250 ms, which this test never lets pass
        answer(account.findViewById(R.id.reset_ip), PASSWORD);
        // After the right password the stored address falls back to 203.0.113.10.
        assertEquals("203.0.113.10", new _config(app()).server_ip());
        assertNotNull(thisUserData.getUser());
    }

    @Test
    public void opensTheDebugScreenAndChecksTheApn() {
        LoggedInActivity account = open();
        // The debug button is found by its label text.
        RouteMapTest.button(account.getWindow().getDecorView(), account.getString(R.string.derinimas)).performClick();
        Intent debug = shadowOf(account).getNextStartedActivity();
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        String counts = find(screen.getWindow().getDecorView(), TextView.class).getText().toString();
        // Two messages, both visible, one route, no unsent photos shown as "[]", and a connected
        // socket.
        assertEquals("Žinučių: 2\nMatomų žinučių: 2\nMaršrutų: 1\nNeišsiųstos nuotraukos: []\nSocket prisijungęs: true", counts);

        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The count taken before the click makes index sent point at the report that the APN check
        // sends.
        int sent = server().messages().size();
        account.findViewById(R.id.check_apn).performClick();
        // With Wi-Fi on, the result line shows the Wi-Fi text at once and the "skaiciuojama" view
        // is hidden.
        assertEquals(account.getString(R.string._wifi_ijungtas), text(account.getWindow().getDecorView(), R.id.kokie_apn_nustatymai));
        assertEquals(View.GONE, account.findViewById(R.id.skaiciuojama).getVisibility());
        waitUntil(() -> server().messages().size() > sent);
        Map<?, ?> report = (Map<?, ?>) server().messages().get(sent).structured;
        assertEquals(PHONE, report.get("phone"));
        assertEquals(1, report.get("wifi"));
        assertTrue(report.containsKey("app_log") && report.containsKey("mobile_data"));
    }

    @Test
    public void theUpdateButtonDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // A short body, compared byte for byte with the downloaded file.
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        server().addApk("foto_app.apk", apk);
        LoggedInActivity account = open();
        View update = account.findViewById(R.id.update_application);
        // Without an announcement the update button stays hidden.
        idle(100);
        assertEquals(View.GONE, update.getVisibility());
        // the screen polls every 3 s for the update the server announces
        server().push("HaveUpdated");
        waitUntil(() -> update.getVisibility() == View.VISIBLE);

        update.performClick();
        // the download leaves the screen's thread free: the file arrives while the main looper stands still
        File file = new File(Environment.getExternalStorageDirectory(), "Download/foto_app.apk");
        // Polls up to 100 times 50 ms, about 5 s, for the file to reach the full length, without
        // idling the main looper.
        for (int i = 0; i < 100 && file.length() < apk.length; i++) Thread.sleep(50);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The installer is opened through the app's content provider with read permission granted
        // on the URI.
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent installer = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content://lt.meldavik.fotokameraapp.provider/external/Download/foto_app.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Failas atsiųstas. Atidaroma", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoStoredUserSignOutAndWipeOnlySayTheWrongPassword() {
        // No user is stored, and the screen is built without the menu's intent.
        grantAll();
        startApp();
        LoggedInActivity account = Robolectric.buildActivity(LoggedInActivity.class).setup().get();
        answer(account.findViewById(R.id.logOut), PASSWORD);
        assertEquals(account.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // Resetting makes the next assertion look at the second toast, not at the one left from
        // sign-out.
        ShadowToast.reset();
        answer(account.findViewById(R.id.valytiZinutes), PASSWORD);
        assertEquals(account.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedAccountScreenStopsCheckingForUpdates() {
        grantAll();
        storeUser();
        startApp();
        ActivityController<LoggedInActivity> account = Robolectric.buildActivity(LoggedInActivity.class).setup();
        // One pause and resume cycle runs before the screen is closed, so the assertions also
        // cover a check that was started again on resume.
        account.pause().resume();
        View update = account.get().findViewById(R.id.update_application), banner = account.get().findViewById(R.id.yraAtnaujinimaiLayout);
        account.pause().stop().destroy();
        server().push("HaveUpdated");
        // The announcement has reached the stored user before the clock moves.
        waitUntil(() -> thisUserData.getUser().haveUpgrades == 1);
        // Sixty-one seconds cover many 3 s polls. Hidden views afterwards show that no check ran
        // after the screen was destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, update.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
