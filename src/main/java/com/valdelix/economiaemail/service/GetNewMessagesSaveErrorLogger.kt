/*
 * Logs an email-save failure at error level using only the throwable's message, with no stack
 * trace.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

internal object GetNewMessagesSaveErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e("Error while saving emails: ${throwable.message}")
    }
}
