/*
 * Rx error callback that logs only the message of a failed email save, without a stack trace.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object UnreadSaveErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.e("Error while saving emails: ${it.message}")
    }
}
