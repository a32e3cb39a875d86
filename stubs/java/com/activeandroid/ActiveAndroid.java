// Stand-in for ActiveAndroid's entry point (com.activeandroid.ActiveAndroid), which is not served.
package com.activeandroid;

import android.content.Context;

/** Opens the database and runs statements and transactions on it. */
public final class ActiveAndroid {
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
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
