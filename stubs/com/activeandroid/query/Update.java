/*
 * Stand-in for ActiveAndroid's Update (no registry serves that library): UPDATE table SET ...
 * [WHERE ...], its values bound as parameters.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {
    private final String table;
    private String set;
    private String where;
    /**
     * Arguments are bound in the order set and where are called, so call set first, as the
     * library's chain requires.
     */
    private final List<Object> args = new ArrayList<>();

    public Update(Class<? extends Model> table) {
        this.table = TableInfo.of(table).name;
    }

    public Update set(String set, Object... args) {
        this.set = set;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String where, Object... args) {
        this.where = where;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE " + table + " SET " + set + (where != null ? " WHERE " + where : ""),
                From.strings(args.toArray()));
    }
}
