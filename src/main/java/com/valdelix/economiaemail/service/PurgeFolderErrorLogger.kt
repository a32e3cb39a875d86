package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

/** Consumer that logs folder purge failures to Timber. */
internal object PurgeFolderErrorLogger : Consumer<Throwable> {
    /**
     * Only logs; the purge error is swallowed, not rethrown or retried.
     */
    override fun accept(error: Throwable) = Timber.e(error)
}
