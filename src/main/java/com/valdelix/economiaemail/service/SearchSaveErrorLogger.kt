package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

/** Consumer that logs email save errors during search operations. */
internal object SearchSaveErrorLogger : Consumer<Throwable> {
    /**
     * Logs only the message without the stack trace, unlike the other error loggers.
     */
    override fun accept(error: Throwable) = Timber.e("Error while saving emails: ${error.message}")
}
