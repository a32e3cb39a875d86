// Stand-in for ActiveAndroid's From (com.activeandroid.query), which is not served.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A SELECT or DELETE on one table. where/and add a condition joined by AND, or adds one joined by
 * OR, each with its bound arguments; all of them change this query and return it. A select returns
 * only the columns of its own table, so joined tables never hide them.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean select;
    private final List<Join> joins = new ArrayList<>();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;
    private Integer limit;
    private Integer offset;

    From(Class<? extends Model> type, boolean select) {
        this.type = type;
        this.select = select;
    }

    public Join innerJoin(Class<? extends Model> table) {
        Join join = new Join(this, table);
        joins.add(join);
        return join;
    }

    public From where(String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        addArguments(args);
        return this;
    }

    public From and(String clause) {
        return where(clause);
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From or(String clause) {
        if (where.length() > 0) {
            where.append(" OR ");
        }
        where.append(clause);
        return this;
    }

    public From or(String clause, Object... args) {
        or(clause);
        addArguments(args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The matching rows for a select; runs the delete and returns null for a delete. */
    public <T extends Model> List<T> execute() {
        if (!select) {
            // The delete runs with no further step here, while ActiveAndroid's From also notifies
            // the content resolver of a change to the model's URI.
            Cache.openDatabase().execSQL(toSql(), arguments.toArray());
            return null;
        }
        List<T> entities = new ArrayList<>();
        try (Cursor cursor = query(toSql())) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                @SuppressWarnings("unchecked")
                T entity = (T) Cache.getEntity(type, id);
                if (entity == null) {
                    @SuppressWarnings("unchecked")
                    T created = (T) constructor.newInstance();
                    entity = created;
                }
                entity.loadFromCursor(cursor);
                entities.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return entities;
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        Integer oldLimit = limit;
        limit = 1;
        List<T> result = execute();
        limit = oldLimit;
        return result.isEmpty() ? null : result.get(0);
    }

    public boolean exists() {
        return intQuery("SELECT EXISTS(" + toSql() + ")") != 0;
    }

    public int count() {
        return intQuery("SELECT COUNT(*) FROM (" + toSql() + ")");
    }

    String toSql() {
        String table = Cache.getTableName(type);
        StringBuilder sql = new StringBuilder(select ? "SELECT " + table + ".* FROM " : "DELETE FROM ").append(table);
        for (Join join : joins) {
            sql.append(' ').append(join.toSql());
        }
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null || offset != null) {
            sql.append(" LIMIT ").append(limit != null ? limit : -1);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    private int intQuery(String sql) {
        try (Cursor cursor = query(sql)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Runs sql with the arguments bound by type: booleans as 1/0, numbers as numbers, null as NULL. */
    private Cursor query(String sql) {
        // Each argument is bound by its own type below, while ActiveAndroid turns every argument
        // into a string and hands them to rawQuery as selection arguments.
        final Object[] args = arguments.toArray();
        return Cache.openDatabase().rawQueryWithFactory((SQLiteDatabase db, SQLiteCursorDriver driver,
                String editTable, SQLiteQuery query) -> {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    query.bindNull(i + 1);
                } else if (arg instanceof Double || arg instanceof Float) {
                    query.bindDouble(i + 1, ((Number) arg).doubleValue());
                } else if (arg instanceof Long) {
                    query.bindLong(i + 1, (Long) arg);
                } else if (arg instanceof byte[]) {
                    query.bindBlob(i + 1, (byte[]) arg);
                } else {
                    query.bindString(i + 1, arg.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private void addArguments(Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arg = ((Boolean) arg) ? 1L : 0L;
            } else if (arg instanceof Number && !(arg instanceof Double || arg instanceof Float)) {
                arg = ((Number) arg).longValue();
            } else if (arg instanceof Date) {
                arg = ((Date) arg).getTime();
            } else if (arg instanceof Enum) {
                arg = ((Enum<?>) arg).name();
            } else if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            }
            arguments.add(arg);
        }
    }
}
