/*
 * Rx error callback that logs the full throwable, stack trace included, at error level.
 */
package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object MoveErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.e(it)
    }
}
