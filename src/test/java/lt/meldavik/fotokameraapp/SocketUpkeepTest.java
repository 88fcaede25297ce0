/*
 * Robolectric tests of how the socket connection is kept up. The tests cover reconnecting when the
 * fake server returns, including sending what was queued offline; reconnecting after a
 * connectivity broadcast; logging out when the returning server refuses the stored login; a
 * stopped service staying disconnected; and the repeating wake alarm set at start, which holds a
 * wake lock for a few seconds when it fires. The shared fake server is stopped and restarted
 * through startServer, and login counts taken before each step show how many reconnects followed.
 */
package lt.meldavik.fotokameraapp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.time.Duration;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.Receivers.WakeAlarm;
import lt.meldavik.fotokameraapp.db.importantFastMessage;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.network.SocketService;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketUpkeepTest {

    private static importantFastMessage row(long id) {
        // ActiveAndroid lookup of one stored importantFastMessage by Id; executeSingle yields null
        // once the row is gone.
        return new Select().from(importantFastMessage.class).where("Id = ?", id).executeSingle();
    }

    private static void startServer(FakeServer server) {
        try {
            // The IOException is rethrown unchecked so callers, including a finally block, need no
            // throws clause.
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void afterTheConnectionReturnsItLogsInAgainAndSendsWhatWaited() throws Exception {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();

        server().withholdNextUpd("MR");
        int pushed = server().pushMessage("Labas");
        // Element 0 of the matching "MR" arguments is the pushed message's id, and element 1 is
        // the id of the row the app stored; the wait gives up after 20000 ms.
        long mr = ((Number) server().waitFor("MR", a -> a[0].equals(pushed), 20000)[1]).longValue();
        idle(1000);
        // The row is still stored a second later.
        assertNotNull(row(mr));

        server().stop();
        // Waiting for the disconnect ensures both chat messages are written while offline.
        waitUntil(() -> !SocketService.socket_connected);
        menu.findViewById(R.id.returnChat).performClick();
        ShowMessage chat = Robolectric.buildActivity(ShowMessage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        for (String text : new String[] {"Parasyta be rysio", "Antra be rysio"}) {
            ((EditText) chat.findViewById(R.id.writeMessage)).setText(text);
            chat.findViewById(R.id.sendMessage).performClick();
            idle(2100);
        }

        // The login count is taken just before the restart, so the final check allows exactly one
        // login for the return.
        int logins = server().received("login").size();
        startServer(server());
        waitUntil(() -> server().received("login").size() > logins);
        // After reconnecting, the stored row goes away and "MR" for it arrives at least twice,
        // once before the outage and once after.
        waitUntil(() -> row(mr) == null);
        waitUntil(() -> server().received("MR").stream().filter(a -> ((Number) a[1]).longValue() == mr).count() >= 2);
        // The empty string in front turns a null txt into "null", so messages without text do not
        // throw inside the filter.
        waitUntil(() -> server().messages().stream().filter(m -> ("" + m.txt).endsWith("be rysio")).count() == 2);
        // their answers cancel the reply check: no reconnect, so no login beyond the one at the return
        idle(3000);
        assertEquals(logins + 1, server().received("login").size());
    }

    @Test
    public void aNetworkChangeReconnectsAndARefusedLoginLogsOut() throws Exception {
        grantAll();
        storeUser();
        startApp();

        int logins = server().received("login").size();
        // A connectivity broadcast alone is enough to cause a fresh login.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> server().received("login").size() > logins);

        server().stop();
        FakeServer changed = new FakeServer();
        // The replacement server has the same database and phone but a different password, so the
        // stored credentials are refused.
        changed.addAccount(DATABASE, PHONE, "pakeistas");
        startServer(changed);
        try {
            changed.waitFor("login", a -> true, 20000);
            waitUntil(() -> thisUserData.getUser() == null);
        } finally {
            changed.stop();
            startServer(server());
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After the refusal the login screen shows the bad-credentials view and keeps the stored
        // phone number filled in.
        assertEquals(View.VISIBLE, login.findViewById(R.id.blogi_prisijungimo_duom).getVisibility());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.telNr)).getText().toString());
    }

    @Test
    public void aDestroyedServiceStaysDisconnected() {
        grantAll();
        storeUser();
        startApp();

        int logins = server().received("login").size();
        stopService();
        // Seven idle seconds pass after the service is destroyed with no new login.
        idle(7000);
        assertEquals(logins, server().received("login").size());
    }

    @Test
    public void theScreensArmTheWakeAlarmWhichHoldsAWakeLockWhenItFires() {
        grantAll();
        startApp();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Starting the app without storeUser still sets exactly one alarm: RTC_WAKEUP, repeating
        // every 60000 ms, and aimed at WakeAlarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(WakeAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm by hand and idling acquires a wake lock, and the lock is released
        // within six seconds.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(lock.isHeld());
    }
}
