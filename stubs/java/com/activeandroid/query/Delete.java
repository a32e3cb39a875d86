// Stand-in for ActiveAndroid's Delete (com.activeandroid.query), which is not served.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a DELETE on one model table. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
