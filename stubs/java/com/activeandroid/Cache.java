// Stand-in for ActiveAndroid's Cache (com.activeandroid), which is not served.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open database, the table of each model class, and the loaded entities by table and id, so
 * one row loads into one object while it stays cached.
 */
public final class Cache {
    public static final String DATABASE_NAME = "Application.db";

    private static final Map<Class<?>, TableInfo> tableInfos = new ConcurrentHashMap<>();
    private static final LruCache<String, Model> entities = new LruCache<>(1024);
    private static SQLiteOpenHelper helper;

    private Cache() {
    }

    /**
     * A repeated call closes the open helper, empties the entity cache and reopens, unlike
     * ActiveAndroid, which ignores every initialization after the first. The version is fixed at 1
     * and onUpgrade does nothing, whereas ActiveAndroid runs migration scripts.
     */
    static synchronized void initialize(Context context, Class<? extends Model>[] modelClasses) {
        if (helper != null) {
            helper.close();
        }
        entities.evictAll();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Class<? extends Model> type : modelClasses) {
            for (String sql : getTableInfo(type).createStatements()) {
                db.execSQL(sql);
            }
        }
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize has not been called");
        }
        return helper.getWritableDatabase();
    }

    public static TableInfo getTableInfo(Class<?> type) {
        TableInfo info = tableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tableInfos.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<?> type) {
        return getTableInfo(type).getTableName();
    }

    public static Model getEntity(Class<?> type, long id) {
        return entities.get(getTableName(type) + "@" + id);
    }

    static void addEntity(Model entity) {
        entities.put(entity.getTableInfo().getTableName() + "@" + entity.getId(), entity);
    }

    static void removeEntity(Model entity) {
        entities.remove(entity.getTableInfo().getTableName() + "@" + entity.getId());
    }
}
