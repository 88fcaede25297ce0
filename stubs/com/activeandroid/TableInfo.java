/*
 * Part of the ActiveAndroid stand-in: the table name and the @Column fields of a Model class.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    public final String name;
    final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public static TableInfo of(Class<?> type) {
        return CACHE.computeIfAbsent(type, TableInfo::new);
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> t = column.getValue().getType();
            // Every type but String, double and float becomes INTEGER here, byte[] included, which
            // the library maps to BLOB.
            String type = t == String.class ? "TEXT" : (t == double.class || t == float.class) ? "REAL" : "INTEGER";
            sql.append(", ").append(column.getKey()).append(' ').append(type);
        }
        return sql.append(")").toString();
    }
}
