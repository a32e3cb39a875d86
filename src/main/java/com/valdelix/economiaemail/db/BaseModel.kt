/*
 * Base database model whose self-deletion only calls deleteFromDb.
 */
package com.valdelix.economiaemail.db

import android.content.Context

/**
 * Базовый класс модели БД
 *
 */
open class BaseModel : CoreModel() {
    override fun deleteSelf(context: Context?) {
        deleteFromDb()
    }

}
