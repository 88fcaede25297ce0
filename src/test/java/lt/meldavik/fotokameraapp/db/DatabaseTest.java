package lt.meldavik.fotokameraapp.db;

import android.content.Context;
import android.database.Cursor;


import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static boolean hasColumn(String table, String column) {
        try (Cursor c = ActiveAndroid.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) if (column.equals(c.getString(1))) return true;
        }
        return false;
    }

    @Test
    public void freshInstallUpgradeReachesVersion90AndClearsTheUpgradeFlag() {
        // Nothing stores LAST_VERSION here, so the upgrade starts from a fresh install.
        Context context = RuntimeEnvironment.getApplication();
        thisUserData user = new thisUserData();
        user.phoneNumber = "+37060000000";
        user.haveUpgrades = 1;
        user.save();

        // The constructor runs the whole upgrade; no further call is made.
        new dbUpdatedByVersion(context);

        // The upgrade records 90 under LAST_VERSION, and its haveUpgrades flag on the stored user
        // goes from 1 to 0.
        assertEquals(90, context.getSharedPreferences("infotrans_app_version", Context.MODE_PRIVATE).getInt("LAST_VERSION", 0));
        assertTrue(hasColumn("marsruto_papildomi_taskai", "encoded_array_json"));
        assertTrue(hasColumn("gps_sekimas", "timestamp"));
        assertTrue(hasColumn("settings", "width_height"));
        assertTrue(hasColumn("importantFastMessage", "repeat_time"));
        assertTrue(hasColumn("keliones_lapas", "vilkiko_nr"));
        assertEquals(0, thisUserData.getUser().haveUpgrades);
    }

    @Test
    public void upgradeFromAMigratedVersionKeepsReadImportantMessagesAndFastMessages() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the upgrade reads 86 as the last version.
        context.getSharedPreferences("infotrans_app_version", Context.MODE_PRIVATE).edit().putInt("LAST_VERSION", 86).commit();
        messages m = new messages();
        m.message = "Svarbu";
        m.important = 1;
        m.readed = 2;
        m.save();
        importantFastMessage fast = new importantFastMessage();
        fast.type = "tblr";
        fast.object = "[5]";
        fast.save();

        new dbUpdatedByVersion(context);

        // The important message's readed value of 2 and the single fast message must survive the
        // upgrade.
        assertEquals(2, messages.byId(m.getId()).readed);
        assertEquals(1, new Select().from(importantFastMessage.class).execute().size());
    }

    @Test
    public void savedUserIsFoundAndRemoveUserLeavesNone() {
        thisUserData user = new thisUserData();
        user.databaseName = "rvt";
        user.phoneNumber = "860000000";
        user.password = "slaptas";
        user.save();

        thisUserData found = thisUserData.getUser();
        assertNotNull(found);
        assertEquals("rvt", found.databaseName);
        assertEquals("slaptas", found.password);
        // The same Id proves getUser returned the saved row and not a new one.
        assertEquals(user.getId(), found.getId());

        found.removeUser();
        assertNull(thisUserData.getUser());
    }

    @Test
    public void queuedMessageLeavesTheQueueOnceTheServerIdComes() {
        messages m = new messages();
        m.message = "Labas";
        m.sendLater = 1;
        m.gauta_siusta = 1;
        m.save();
        messages other = new messages();
        other.message = "kitas";
        other.sendLater = 1;
        other.gauta_siusta = 1;
        // repeat_in 3 keeps this row out of getFailedMessages, so m is the only failed message.
        other.repeat_in = 3;
        other.save();

        assertEquals(1, new messages().getFailedMessages().size());
        assertEquals(m.getId(), new messages().getFailedMessages().get(0).getId());

        // Giving m the server id 555 removes it from the failed list and stores 555 as its
        // server_id.
        new messages().setReadedMessageByID(m.getId().intValue(), 555);

        assertTrue(new messages().getFailedMessages().isEmpty());
        assertEquals(555, messages.byId(m.getId()).server_id);
    }
}
