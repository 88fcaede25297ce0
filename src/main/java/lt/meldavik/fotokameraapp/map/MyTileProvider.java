/*
 * Serves offline map tiles stored as image blobs in up to four read-only SQLite files in an
 * infotrans folder. setDatabases opens the files in zoom order and records the highest level
 * opened in the static zoom_to. getTileXYZ then picks the file for the requested zoom and reads
 * one tile. The database handles belong to each instance while zoom_to is shared by all instances,
 * so getTileXYZ returns only empty arrays until setDatabases has run on the same object.
 */
package lt.meldavik.fotokameraapp.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import lt.meldavik.fotokameraapp.smallClass.rootActions;

public class MyTileProvider {
    SQLiteDatabase zoom_1_10;
    SQLiteDatabase zoom_11;
    SQLiteDatabase zoom_12;
    SQLiteDatabase zoom_13;
    /**
     * Stays 0 until some instance opens 1_10.db. After that it holds the highest zoom level that
     * was opened.
     */
    public static int zoom_to;

    private boolean file_exist(String _path_){
        File f = new File(_path_);
        if(f.exists()){
            return true;
        }
        return false;
    }

    /**
     * Opens the files as a chain: each higher level is tried only after the level below it opened,
     * so a missing file stops the chain. Example: with 1_10.db and 11.db present and 12.db
     * missing, it returns 11 and never checks 13.db. If zoom_1_10 is already open, the whole chain
     * is skipped and the current zoom_to is returned.
     */
    public int setDatabases(){
        String path = rootActions.getSD_folder("infotrans");
        // An empty result from getSD_folder falls back to the infotrans folder on primary external
        // storage.
        if(path.equals("")){
            path = Environment.getExternalStorageDirectory()+"/infotrans";
        }

        String zoom_1_10_ = path + "/1_10.db";
        String zoom_11_ = path + "/11.db";
        String zoom_12_ = path + "/12.db";
        String zoom_13_ = path + "/13.db";

        if(zoom_1_10 == null){
            if(file_exist(zoom_1_10_)){
                zoom_1_10 = SQLiteDatabase.openDatabase(zoom_1_10_, null, SQLiteDatabase.OPEN_READONLY);
                zoom_to = 10;

                if(zoom_11 == null){
                    if(file_exist(zoom_11_)){
                        zoom_11 = SQLiteDatabase.openDatabase(zoom_11_, null, SQLiteDatabase.OPEN_READONLY);
                        zoom_to = 11;

                        if(zoom_12 == null){
                            if(file_exist(zoom_12_)){
                                zoom_12 = SQLiteDatabase.openDatabase(zoom_12_, null, SQLiteDatabase.OPEN_READONLY);
                                zoom_to = 12;

                                if(zoom_13 == null){
                                    if(file_exist(zoom_13_)){
                                        zoom_13 = SQLiteDatabase.openDatabase(zoom_13_, null, SQLiteDatabase.OPEN_READONLY);
                                        zoom_to = 13;

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return zoom_to;
    }


    /**
     * Returns the blob of the first map row at x, y, z, joined to image by unic. It returns an
     * empty array when that level's file is not open, z is outside 1 to 13, or no row matches.
     * Zooms 1 to 10 share one file, while 11, 12 and 13 each have their own.
     */
    public byte[] getTileXYZ(int x, int y, int z) {
        byte[] imageArray = {};
        Cursor res;

        if(z > 0 && z < 11) {
            if(zoom_1_10 != null) {
                res = zoom_1_10.rawQuery("SELECT image FROM map " +
                        "LEFT JOIN image ON image.unic = map.unic " +
                        "WHERE x = '" + x + "' " +
                        "AND y = '" + y + "' " +
                        "AND z = '" + z + "' LIMIT 1 ", null);

                if (res.moveToFirst()) {
                    imageArray = res.getBlob(0);
                }

                // Each cursor is closed right after its read, so repeated tile requests do not
                // leave cursors open.
                res.close();
            }
        }
        if(zoom_11 != null && z == 11) {
            res = zoom_11.rawQuery("SELECT image FROM map " +
                    "LEFT JOIN image ON image.unic = map.unic " +
                    "WHERE x = '" + x + "' " +
                    "AND y = '" + y + "' " +
                    "AND z = '" + z + "' LIMIT 1 ", null);

            if (res.moveToFirst()) {
                imageArray = res.getBlob(0);
            }

            res.close();
        }

        if(zoom_12 != null && z == 12) {
            res = zoom_12.rawQuery("SELECT image FROM map " +
                    "LEFT JOIN image ON image.unic = map.unic " +
                    "WHERE x = '" + x + "' " +
                    "AND y = '" + y + "' " +
                    "AND z = '" + z + "' LIMIT 1 ", null);

            if (res.moveToFirst()) {
                imageArray = res.getBlob(0);
            }

            res.close();
        }

        if(zoom_13 != null && z == 13) {
            res = zoom_13.rawQuery("SELECT image FROM map " +
                    "LEFT JOIN image ON image.unic = map.unic " +
                    "WHERE x = '" + x + "' " +
                    "AND y = '" + y + "' " +
                    "AND z = '" + z + "' LIMIT 1 ", null);

            if (res.moveToFirst()) {
                imageArray = res.getBlob(0);
            }

            res.close();
        }

        return imageArray;
    }
}
