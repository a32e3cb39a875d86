package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

/** Consumer that logs draft save errors to Timber. */
internal object DraftSaveErrorLogger : Consumer<Throwable> {
    /**
     * Only logs; a failed local save is not retried.
     */
    override fun accept(error: Throwable) = Timber.e(error)
}
