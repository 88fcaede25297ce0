/*
 * Stand-in for ActiveAndroid (no registry serves that library). initialize opens the SQLite
 * database named by the manifest's AA_DB_NAME meta-data and creates the table of every Model
 * that AA_MODELS lists (comma separated class names), as the library does on start.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public final class ActiveAndroid {
    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String name = meta != null && meta.getString("AA_DB_NAME") != null ? meta.getString("AA_DB_NAME") : "Application.db";
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        String models = meta != null ? meta.getString("AA_MODELS") : null;
        if (models == null) return;
        for (String model : models.split(",")) {
            try {
                execSQL(TableInfo.of(Class.forName(model.trim()).asSubclass(Model.class)).createSql());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS names a missing class: " + model, e);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) throw new IllegalStateException("ActiveAndroid is not initialized");
        return database;
    }

    public static void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }
}
