package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

/** Consumer that logs label application errors to Timber. */
internal object PatchLabelErrorLogger : Consumer<Throwable> {
    /**
     * Only logs the error with its stack trace; it is not rethrown.
     */
    override fun accept(error: Throwable) = Timber.e(error)
}
