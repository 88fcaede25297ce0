/*
 * Stand-in for ActiveAndroid's Select (no registry serves that library): SELECT of all columns
 * or of the given column list.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    private final String columns;

    public Select() {
        this("*");
    }

    public Select(String columns) {
        this.columns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "SELECT " + columns + " FROM ");
    }
}
