/*
 * Stand-in for ActiveAndroid's From (no registry serves that library): the rest of a Select or
 * Delete. The SQL keeps its clause order (WHERE, GROUP BY, ORDER BY, LIMIT) whatever order the
 * calls come in; the where values are bound as parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final String verb;
    private String where;
    private Object[] args = new Object[0];
    private String groupBy;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, String verb) {
        this.type = type;
        this.verb = verb;
    }

    public From where(String where, Object... args) {
        this.where = where;
        this.args = args;
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    private String sql() {
        return verb + TableInfo.of(type).name
                + (where != null ? " WHERE " + where : "")
                + (groupBy != null ? " GROUP BY " + groupBy : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "")
                + (limit != null ? " LIMIT " + limit : "");
    }

    static String[] strings(Object[] args) {
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) out[i] = String.valueOf(args[i]);
        return out;
    }

    /** The selected rows, or null after a Delete. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (!verb.startsWith("SELECT")) {
            ActiveAndroid.getDatabase().execSQL(sql(), strings(args));
            return null;
        }
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql(), strings(args))) {
            while (cursor.moveToNext()) {
                // Each query builds new row objects here, while the library returns its cached
                // instance for an Id it already holds.
                T row = (T) type.newInstance();
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        if (verb.startsWith("SELECT")) limit(1);
        List<T> rows = execute();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }
}
