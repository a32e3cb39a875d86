// Stand-in for ActiveAndroid's Select (com.activeandroid.query), which is not served.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query for the rows of one model table. */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
