// Stand-in for ActiveAndroid's entry point (com.activeandroid.ActiveAndroid), which is not served.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the database and runs statements and transactions on it. */
public final class ActiveAndroid {
    /** The database each thread's open transaction runs on, so it ends where it began. */
    private static final ThreadLocal<SQLiteDatabase> transactionDatabase = new ThreadLocal<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database and creates, where missing, the table (with its indexes) of each given
     * model class. Foreign keys are on for every connection.
     */
    @SafeVarargs
    public static void initialize(Context context, Class<? extends Model>... modelClasses) {
        Cache.initialize(context, modelClasses);
    }

    public static void execSQL(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void beginTransaction() {
        SQLiteDatabase db = transactionDatabase.get() != null ? transactionDatabase.get() : Cache.openDatabase();
        db.beginTransaction();
        transactionDatabase.set(db);
    }

    public static void setTransactionSuccessful() {
        transactionDatabase.get().setTransactionSuccessful();
    }

    public static void endTransaction() {
        SQLiteDatabase db = transactionDatabase.get();
        db.endTransaction();
        if (!db.inTransaction()) {
            transactionDatabase.remove();
        }
    }
}
