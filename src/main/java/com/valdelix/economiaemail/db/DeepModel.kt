/*
 * Deletes in a fixed order: deleteAdditional lets subclasses clean up related data first, and then
 * the model's own row is removed.
 */
package com.valdelix.economiaemail.db

import android.content.Context

abstract class DeepModel : CoreModel() {

    companion object {
        const val COLUMN_ID = "Id"
    }

    protected abstract fun deleteAdditional(context: Context?)
    override fun deleteSelf(context: Context?) {
        deleteAdditional(context)
        deleteFromDb()
    }
}
