/*
 * Stand-in for ActiveAndroid's Model (no registry serves that library): a row of the table that
 * TableInfo describes, keyed by the "Id" column. save() inserts a new row or updates its own.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : info.columns.entrySet()) {
                Object value = column.getValue().get(this);
                // Every value is stored as its toString text; the library puts typed values.
                if (value == null) values.putNull(column.getKey());
                else values.put(column.getKey(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(info.name, null, values);
        } else {
            ActiveAndroid.getDatabase().update(info.name, values, "Id = ?", new String[]{mId.toString()});
        }
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(TableInfo.of(getClass()).name, "Id = ?", new String[]{mId.toString()});
        }
    }

    /** Fills the fields whose columns the cursor holds; the others keep their defaults. */
    public final void loadFromCursor(Cursor cursor) {
        int id = cursor.getColumnIndex("Id");
        if (id >= 0) mId = cursor.getLong(id);
        try {
            for (Map.Entry<String, Field> column : TableInfo.of(getClass()).columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0 || cursor.isNull(index)) continue;
                Field field = column.getValue();
                Class<?> type = field.getType();
                // Only String, int, long, double and float fields are read back here; the library
                // also fills boolean, boxed and Date fields, which here keep their defaults.
                if (type == String.class) field.set(this, cursor.getString(index));
                else if (type == int.class) field.setInt(this, cursor.getInt(index));
                else if (type == long.class) field.setLong(this, cursor.getLong(index));
                else if (type == double.class) field.setDouble(this, cursor.getDouble(index));
                else if (type == float.class) field.setFloat(this, cursor.getFloat(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
