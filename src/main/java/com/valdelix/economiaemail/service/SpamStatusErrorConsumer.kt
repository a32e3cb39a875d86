package com.valdelix.economiaemail.service

import io.reactivex.rxjava3.functions.Consumer
import timber.log.Timber

/**
 * Consumer to handle an error in case an email cannot be marked as spam/not spam
 */
internal object SpamStatusErrorConsumer : Consumer<Throwable> {

    /**
     * Called when an error occurs while marking given emails as spam or
     * not spam. This function will just log the error
     *
     * @param error error
     */
    override fun accept(error: Throwable) {
        // Only logs the error. No local state is restored here, unlike the read status rollback.
        Timber.e(error)
    }
}
