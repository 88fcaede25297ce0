/*
 * Robolectric tests of launching the app and logging in. Starting the app records version 90,
 * connects the socket and leaves chat disabled until a user is stored. The settings button leads
 * to LoginActivity or LoggedInActivity depending on whether a user is stored. Permissions missing
 * on resume are requested together. Login rejects incomplete input before anything is sent,
 * rejects a wrong password, and accepts a phone written with spaces and a dash.
 */
package lt.meldavik.fotokameraapp;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.network.SocketService;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Test
    public void launcherUpgradesConnectsAndOpensLoginOrTheAccountScreen() {
        grantAll();
        ActivityController<MenuActivity> launcher = startApp();
        MenuActivity menu = launcher.get();

        // The default 0 would show the version key was never written.
        assertEquals(90, app().getSharedPreferences("infotrans_app_version", Context.MODE_PRIVATE).getInt("LAST_VERSION", 0));
        assertTrue(SocketService.socket_connected);
        assertFalse(menu.findViewById(R.id.returnChat).isEnabled());

        menu.findViewById(R.id.settingsButton).performClick();
        // With no stored user, the settings button leads to LoginActivity; after storeUser, the
        // same button leads to LoggedInActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        storeUser();
        menu.findViewById(R.id.settingsButton).performClick();
        assertEquals(LoggedInActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // permissions missing on return: one request asks for all of them, as Android shows only one at a time
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The pause and resume cycle is what runs the permission check again.
        launcher.pause().resume();
        assertTrue(Arrays.asList(shadowOf(menu).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)));
    }

    private static void type(LoginActivity login, String phone, String password, String code) {
        ((EditText) login.findViewById(R.id.telNr)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.clientCode)).setText(code);
        login.findViewById(R.id.login).performClick();
        // Idling the main looper lets the click's validation and toast finish before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTheUserOnlyForGoodCredentials() {
        grantAll();
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A four-digit phone gets the incomplete-fields toast, and within 500 ms no login reaches
        // the server.
        type(login, "8600", PASSWORD, DATABASE);
        assertEquals(login.getString(R.string.nepilnai_uzpilduti_langeliai), ShadowToast.getTextOfLatestToast());
        idle(500);
        assertTrue(server().received("login").isEmpty());

        type(login, PHONE, "neteisingas", DATABASE);
        waitUntil(() -> login.getString(R.string.blogi_prisijungimo_duomenys).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(thisUserData.getUser());

        type(login, "8 600-12 345", PASSWORD, DATABASE);
        waitUntil(() -> thisUserData.getUser() != null);
        assertEquals(DATABASE, thisUserData.getUser().databaseName);
        // The start of MenuActivity is awaited because it follows the server's answer rather than
        // the click itself.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Once a user is stored, a new MenuActivity enables the chat button.
        assertTrue(menu.findViewById(R.id.returnChat).isEnabled());
    }
}
