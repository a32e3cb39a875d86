/*
 * Logs any error from the label-fetch stream through Timber at error level.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

internal object GetLabelsErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
