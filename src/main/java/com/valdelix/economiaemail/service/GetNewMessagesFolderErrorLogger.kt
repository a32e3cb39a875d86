/*
 * Logs a fixed warning about saving a folder's updated date. The throwable's details are not
 * logged.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

internal object GetNewMessagesFolderErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.w("Error while saving folder updated date")
    }
}
