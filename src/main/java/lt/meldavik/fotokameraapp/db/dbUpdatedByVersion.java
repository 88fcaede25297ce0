/*
 * Brings the app's SQLite schema and stored data up to the version in APP_VERSION when the stored
 * version is lower. The constructor reads the last applied version from private preferences. If it
 * is lower, it purges old tracking rows, records the new version, runs updateTables over the
 * missing steps and clears the current user's haveUpgrades flag. updateTables walks each version
 * number between the stored and the target version and runs the statements filed under that
 * number. It then either builds indexes on a fresh install or deletes old messages on an upgrade.
 * Last, it marks sent messages if step 52 ran.
 */
package lt.meldavik.fotokameraapp.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.activeandroid.query.Delete;

import java.util.List;

import lt.meldavik.fotokameraapp.__static_globals__;

/**
 * All the work happens in the constructor, so creating an instance with a Context runs the version
 * check and any pending update.
 */
public class dbUpdatedByVersion extends Application implements __static_globals__ {

    /**
     * UPDATE ROUTINE
     */
    public dbUpdatedByVersion(Context context) {

        // The applied version is kept in a private preferences file under the key LAST_VERSION.
        SharedPreferences prefs = context.getSharedPreferences("infotrans_app_version", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        // A missing key reads as 0, which updateTables treats as a fresh install: every step runs
        // and indexes are created instead of old messages being deleted.
        int safePackageVersion = prefs.getInt("LAST_VERSION",0);
        // APP_VERSION is the target schema version. It must match the values written and passed
        // below, or the routine repeats on every start or never runs.
        if(safePackageVersion < APP_VERSION) {
            // Runs before any schema step, so it sees the tables as they were under the stored
            // version.
            tracking_gps.deleteOld();
            Log.e("UPDATE","FROM:"+safePackageVersion+"| TO:"+APP_VERSION);
            // The new version is committed before updateTables runs, so a failure inside the steps
            // is not retried on the next start; commit() writes synchronously, unlike apply().
            prefsEditor.putInt("LAST_VERSION",APP_VERSION);
            prefsEditor.commit();

            try{
                // Only the steps above the stored version run; pastVersion 0 (fresh install) runs
                // them all.
                updateTables(APP_VERSION,safePackageVersion, context);
            }catch(SQLiteException s){
                // An SQLiteException escaping updateTables stops the remaining steps and the
                // post-loop work, but the user reset below still runs.
                s.printStackTrace();
            }

            new thisUserData();
            // getUser may return null, in which case the haveUpgrades reset is skipped.
            thisUserData user = thisUserData.getUser();
            if(user != null){
                user.haveUpgrades = 0;
                user.save();
            }
        }else{
            // The stored version is equal to or above the target, so nothing is changed and the
            // value is only logged.
            Log.e("VERSIJA","SENA | "+safePackageVersion);
        }
    }

    /**
     * Runs the step for each version number v with pastVersion < v <= onThisVersion, in ascending
     * order; numbers without a case do nothing. For example, pastVersion 52 with onThisVersion 57
     * runs only cases 54 and 57. If pastVersion is not below onThisVersion the loop is empty, and
     * only the post-loop branch (old message deletion unless pastVersion is 0) runs.
     */
    public static void updateTables(int onThisVersion, int pastVersion, Context context){
        // Acted on after the loop rather than inside case 52, so the messages are saved only after
        // later steps have added columns such as repeat_in and istrinti_po_issiuntimo.
        boolean mark_sended_sms = false;
        List<messages> messages = null;
        // Only the steps above pastVersion run. Tables the models already created still come
        // through, which is why tables use "if not exists" and duplicate-column errors are caught.
        for(int i=pastVersion+1;i <= onThisVersion;i++) {

            // Cases are matched by value, not by their listed order; because i increases, 70 and
            // 71 run before 78 and 81.
            switch (i) {
                case 45:
                    Log.e("UPDATE","45v");
                    try{
                        // With if not exists this is a no-op on a database that already has the
                        // table; any other SQLite error is logged and the loop moves on to the
                        // next version.
                        ActiveAndroid.execSQL("create table if not exists marsruto_papildomi_taskai ("
                                +"  route_id           INTEGER NOT NULL"
                                +",     id1                INTEGER NOT NULL"
                                +",     id2                INTEGER NOT NULL"
                                +",     type1              INTEGER NOT NULL"
                                +",     type2              INTEGER NOT NULL"
                                +",     encoded_array_json TEXT    NOT NULL"
                                +",     Id                 INTEGER primary key autoincrement "
                                +");");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 50:
                    Log.e("UPDATE","50v");
                    try{
                        // ALTER TABLE ADD COLUMN throws when the column already exists, which is
                        // expected when the table already has it, so the error is dropped.
                        ActiveAndroid.execSQL("ALTER TABLE settings ADD COLUMN width_height   INTEGER;");
                    }catch(SQLiteException s){}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE settings ADD COLUMN img_quality INTEGER;");
                    }catch(SQLiteException s){}
                    break;
                case 51:
                    Log.e("UPDATE","51v");
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE photos ADD COLUMN photo_is_sended INTEGER;");
                    }catch(SQLiteException s){}

                    try{
                        ActiveAndroid.execSQL("ALTER TABLE photos ADD COLUMN _id INTEGER;");
                    }catch(SQLiteException s){}

                    try{
                        ActiveAndroid.execSQL("ALTER TABLE messages ADD COLUMN send_with_file INTEGER;");
                    }catch(SQLiteException s){}

                    try{
                        ActiveAndroid.execSQL("ALTER TABLE messages ADD COLUMN kada_atsidure_serve TEXT;");
                    }catch(SQLiteException s){}

                    try{
                        ActiveAndroid.execSQL("create table if not exists importantFastMessage ("
                                +"  object_type  INTEGER NOT NULL"
                                +",     type         TEXT    NOT NULL"
                                +",     object       TEXT    NOT NULL"
                                +",     Id           INTEGER primary key autoincrement "
                                +");");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 52:
                    Log.e("UPDATE","52v");
                    // Reached only from a stored version below 52, so the marking pass after
                    // the loop runs once.
                    mark_sended_sms = true;
                    try{
                        ActiveAndroid.execSQL("create table if not exists photoIsSended ("
                                +"  sms_id             INTEGER NOT NULL"
                                +",     last_sended_time   INTEGER NOT NULL"
                                +",     photo_sended       INTEGER NOT NULL"
                                +",     Id                 INTEGER primary key autoincrement "
                                +");");
                    } catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 54:
                    Log.e("UPDATE","54v");
                    try{
                        ActiveAndroid.execSQL("create table if not exists gps_sekimas ("
                                +"  lat        INTEGER NOT NULL"
                                +",     lng        INTEGER NOT NULL"
                                +",     timestamp  REAL NOT NULL"
                                +",     Id         INTEGER primary key autoincrement "
                                +");");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 57:
                    Log.e("UPDATE","57v");
                    try{
                        // Unlike steps 50 and 51, a duplicate column here is printed as a stack
                        // trace rather than dropped silently; either way the loop continues.
                        ActiveAndroid.execSQL("ALTER TABLE messages ADD COLUMN repeat_in INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 59:
                    Log.e("UPDATE","59v");
                    Log.e("SMS SQL UPDATE", "ATNAUJINAMI NESKAITYTI important = 1");
                    try{
                        // This sets readed = 1 for all important messages once, when upgrading
                        // from below 59.
                        ActiveAndroid.execSQL("UPDATE messages SET readed = 1 WHERE important = 1");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }

                    try{
                        // The userData table gets its sendErrors column here; on databases created
                        // after this version the column is expected to exist already, so the error
                        // is only printed.
                        ActiveAndroid.execSQL("ALTER TABLE userData ADD COLUMN sendErrors INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 64:
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE settings ADD COLUMN siusti_gps INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 75:
                    // This statement has no catch of its own, so an SQLiteException here
                    // propagates out of updateTables and skips step 78 and later along with the
                    // post-loop work.
                    ActiveAndroid.execSQL("create table if not exists tracking_gps ("
                            +"  lat        INTEGER NOT NULL"
                            +",     lng        INTEGER NOT NULL"
                            +",     speed      INTEGER NOT NULL"
                            +",     netikslus  INTEGER NOT NULL"
                            +",     accuracy   INTEGER NOT NULL"
                            +",     moving     INTEGER NOT NULL"
                            +",     standing   INTEGER NOT NULL"
                            +",     timestamp  REAL NOT NULL"
                            +",     Id         INTEGER primary key autoincrement "
                            +");");
                    break;
                case 78:
                    try{
                        // Adds the Data column that importantFastMessage.getAll compares against a
                        // cutoff in seconds.
                        ActiveAndroid.execSQL("ALTER TABLE importantFastMessage ADD COLUMN Data INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    try{
                        // The importantFastMessage table is emptied once, when upgrading from
                        // below 78.
                        new Delete().from(importantFastMessage.class).execute();
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 81:
                    Log.e("UPDATE","81");
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE messages ADD COLUMN istrinti_po_issiuntimo INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 70:
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE mapData ADD COLUMN ar_ptv INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 71:
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE mapData ADD COLUMN open_with_new_sygic INTEGER;");
                    }catch(SQLiteException s){
                        s.printStackTrace();
                    }
                    break;
                case 85:
                    Log.e("UPDATE","85");
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN sukurtas_vairuotojo  INTEGER;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN ivede_savo_id        TEXT;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE vairuotojo_islaidos_grynais ADD COLUMN k_lapas_Id INTEGER;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    break;
                case 86:
                    Log.e("UPDATE","86");
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN vilkiko_id_infotranse INTEGER;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN vilkiko_nr TEXT;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN priekabos_id_infotranse INTEGER;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN priekabos_nr TEXT;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        ActiveAndroid.execSQL("ALTER TABLE keliones_lapas ADD COLUMN vairuotojas2 INTEGER;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    try{
                        // repeat_time is the counter that importantFastMessage.getAll raises on
                        // every read and checks when deleting old rows.
                        ActiveAndroid.execSQL("ALTER TABLE importantFastMessage ADD COLUMN repeat_time INTEGER;");
                    }catch(SQLiteException s){s.printStackTrace();}
                    break;
            }
        }

        // fresh install: create indexes, otherwise delete old messages
        if(pastVersion == 0){
            Log.e(" -- ","UPDATE KEYS");
            try{
                // The index names are fixed and CREATE INDEX has no IF NOT EXISTS, so a second
                // attempt or a missing table raises an SQLiteException; those are swallowed or
                // only printed, and the next index is still tried.
                ActiveAndroid.execSQL("CREATE INDEX "+
                        "`mapData_index`  ON `mapData` ( `_id`, `server_id` )");
            }catch(SQLiteException s){
                s.printStackTrace();
            }
            try{
                ActiveAndroid.execSQL("CREATE INDEX "+
                        "`messages_index`  ON `messages` (`_id`,`server_id`,`fromID`,`toID`,`structure_id` "+
                        ")");
            }catch(SQLiteException s){}
            try{
                ActiveAndroid.execSQL("CREATE INDEX "+
                        "`keliones_lapas_index`  ON `keliones_lapas` (`reiso_nr` )");
            }catch(SQLiteException s){}
            try{
                ActiveAndroid.execSQL("CREATE INDEX "+
                        "`mapDataArray_index`  ON `mapDataArray` (`routeId`,`_id`,`salies_id`,`reiso_nr` )");
            }catch(SQLiteException s){}
            try{
                ActiveAndroid.execSQL("CREATE INDEX "+
                        "`vairuotojo_islaidos_grynais_index`  ON `vairuotojo_islaidos_grynais` (`reiso_nr`,`vairuotojo_id`,`salies_id`,`valiutos_id`,`islaidu_id` "+
                        ")");
            }catch(SQLiteException s){}
            try{
            ActiveAndroid.execSQL("CREATE INDEX "+
                        "`messages_index2`  ON `messages` (`visible`,`sendLater`)");
            }catch(SQLiteException s){
                // A failure on this last index only writes a marker line to the log.
                Log.e("CHECK_PR","----------------------> * <-------------------------");
            }
        } else {
            Log.e("ALERT INFO","DELETE OLD MESSAGES");
            // On an upgrade, old messages are pruned instead of building indexes; the cutoff is
            // decided inside messages.deleteOld.
            new messages().deleteOld();
        }

        if(mark_sended_sms){
            // Only the messages returned by getMessages(100) are examined; those with gauta_siusta
            // == 1 get server_id set to 1 and are saved one by one.
            messages = new messages().getMessages(100);
            // A null or empty result skips the pass without error.
            if(messages != null && messages.size() > 0) {
                for (messages sms : messages) {
                    if(sms.gauta_siusta == 1){
                        sms.server_id = 1;
                        sms.save();
                    }
                }
            }
        }
    }
}
