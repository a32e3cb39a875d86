/*
 * Logs any error it receives through Timber at error level, with its stack trace.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

internal object GetLabelsErrorLoggerTwo : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
