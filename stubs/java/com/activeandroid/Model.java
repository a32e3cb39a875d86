// Stand-in for ActiveAndroid's Model (com.activeandroid.Model), which is not served.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A row of the table named by the subclass's @Table. Columns are the @Column fields; a Model field
 * holds the referenced row's Id and loads that row with this one.
 */
public abstract class Model {
    private Long mId = null;
    private final TableInfo mTableInfo;

    public Model() {
        mTableInfo = Cache.getTableInfo(getClass());
    }

    public final Long getId() {
        return mId;
    }

    TableInfo getTableInfo() {
        return mTableInfo;
    }

    /** Inserts the row when it has no id yet, otherwise updates it. Returns the id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : mTableInfo.getColumns().entrySet()) {
                putValue(values, column.getKey(), column.getValue().get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Unlike ActiveAndroid, neither save nor delete sends a change notification through the
        // content resolver.
        if (mId == null) {
            mId = Cache.openDatabase().insert(mTableInfo.getTableName(), null, values);
            Cache.addEntity(this);
        } else {
            // Rows are matched on the fixed TableInfo.ID_NAME column, whereas ActiveAndroid uses
            // the id column named in each class's @Table.
            Cache.openDatabase().update(mTableInfo.getTableName(), values, TableInfo.ID_NAME + "=?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        Cache.openDatabase().delete(mTableInfo.getTableName(), TableInfo.ID_NAME + "=?",
                new String[]{String.valueOf(mId)});
        Cache.removeEntity(this);
    }

    /** The rows of type whose foreignKey column points at this row. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(Cache.getTableName(type) + "." + foreignKey + "=?", mId).execute();
    }

    /** Fills the id and the columns from the current row of cursor. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(TableInfo.ID_NAME));
        Cache.addEntity(this);
        try {
            for (Map.Entry<String, Field> column : mTableInfo.getColumns().entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = column.getValue();
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                    continue;
                }
                field.set(this, readValue(cursor, index, type));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            return cursor.getString(index).charAt(0);
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (Date.class.isAssignableFrom(type)) {
            return new Date(cursor.getLong(index));
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
        } else if (Model.class.isAssignableFrom(type)) {
            long id = cursor.getLong(index);
            Model entity = Cache.getEntity(type, id);
            if (entity == null) {
                entity = new Select().from((Class<? extends Model>) type)
                        .where(TableInfo.ID_NAME + "=?", id).executeSingle();
            }
            return entity;
        }
        // Types without a case here throw on load and are saved by toString in putValue, whereas
        // ActiveAndroid converts such types through registered TypeSerializers.
        throw new IllegalArgumentException("No column type for " + type.getName());
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else if (value instanceof Enum) {
            values.put(name, ((Enum<?>) value).name());
        } else if (value instanceof Model) {
            Long id = ((Model) value).getId();
            if (id == null) {
                values.putNull(name);
            } else {
                values.put(name, id);
            }
        } else {
            values.put(name, value.toString());
        }
    }

    /** Saved rows are equal when they share table and id; an unsaved one equals only itself. */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model && mId != null) {
            Model other = (Model) obj;
            return mId.equals(other.mId) && mTableInfo.getTableName().equals(other.mTableInfo.getTableName());
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        int hash = mId == null ? super.hashCode() : mId.hashCode();
        return 31 * hash + mTableInfo.getTableName().hashCode();
    }
}
