// Stand-in for ActiveAndroid's Join (com.activeandroid.query), which is not served.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

/** An INNER JOIN waiting for its ON condition. */
public final class Join {
    private final From from;
    private final Class<? extends Model> table;
    private String on;

    Join(From from, Class<? extends Model> table) {
        this.from = from;
        this.table = table;
    }

    public From on(String on) {
        this.on = on;
        return from;
    }

    String toSql() {
        return "INNER JOIN " + Cache.getTableName(table) + " ON " + on;
    }
}
