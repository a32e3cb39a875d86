/*
 * Offers deletion with or without a Context. deleteFromDb skips models whose id is null, meaning
 * rows that were never saved.
 */
package com.valdelix.economiaemail.db

import android.content.Context
import com.activeandroid.Model

abstract class CoreModel : Model() {
    fun deleteSelf() = deleteSelf(null)
    abstract fun deleteSelf(context: Context?)
    protected fun deleteFromDb() {
        if (id != null) {
            delete()
        }
    }
}
