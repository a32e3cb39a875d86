// Stand-in for ActiveAndroid's TableInfo (com.activeandroid), which is not served.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The table of one Model class: its name and its columns, read from the annotations. */
public final class TableInfo {
    public static final String ID_NAME = "Id";

    private final String tableName;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // A class without @Table throws in this stub, while ActiveAndroid falls back to the
        // class's simple name as the table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        tableName = table.name();
        // Superclass columns come first.
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Field> getColumns() {
        return columns;
    }

    /** CREATE TABLE IF NOT EXISTS, then one CREATE INDEX IF NOT EXISTS per indexed column. */
    List<String> createStatements() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<>();
        List<String> statements = new ArrayList<>();
        statements.add(null);
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            String name = entry.getKey();
            Class<?> type = entry.getValue().getType();
            Column column = entry.getValue().getAnnotation(Column.class);
            sql.append(", ").append(name).append(' ').append(sqlType(type));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            if (Model.class.isAssignableFrom(type)) {
                sql.append(" REFERENCES ").append(Cache.getTableInfo(type).getTableName())
                        .append('(').append(ID_NAME).append(") ON DELETE ")
                        .append(column.onDelete().toString().replace('_', ' '))
                        .append(" ON UPDATE ").append(column.onUpdate().toString().replace('_', ' '));
            }
            String[] uniqueGroups = column.uniqueGroups();
            for (int i = 0; i < uniqueGroups.length; i++) {
                List<String> group = groups.get(uniqueGroups[i]);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(uniqueGroups[i], group);
                }
                group.add(name);
                Column.ConflictAction[] actions = column.onUniqueConflicts();
                groupActions.put(uniqueGroups[i], i < actions.length ? actions[i] : column.onUniqueConflict());
            }
            if (column.index()) {
                statements.add("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + name
                        + " ON " + tableName + "(" + name + ")");
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue()))
                    .append(") ON CONFLICT ").append(groupActions.get(group.getKey()));
        }
        statements.set(0, sql.append(')').toString());
        return statements;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || Date.class.isAssignableFrom(type) || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("No column type for " + type.getName());
    }
}
