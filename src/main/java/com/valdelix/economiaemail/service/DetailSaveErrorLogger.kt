/*
 * Rx error callback that logs only the message of a failed email-detail save, without its stack
 * trace.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object DetailSaveErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.e("Error while saving email detail: ${it.message}")
    }
}
