/*
 * Error delivery for RxJava emitters. onError is called only while the emitter is still live; once
 * it has been disposed, the error is logged and can be handed to an optional callback. An overload
 * also reports the error to an Account first.
 */
package com.valdelix.economiaemail.extensions

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.util.doLater

import io.reactivex.rxjava3.core.ObservableEmitter

import timber.log.Timber

/**
 * Calls account.onRequestError first, then follows the same delivery path as the overload below.
 */
fun <T : Any> ObservableEmitter<T>.onSafeError(account: Account, error: Throwable, onErrorOnMainThread: ((Throwable) -> Unit)? = null) {
    account.onRequestError(error)

    onSafeError(error, onErrorOnMainThread)
}

fun <T : Any> ObservableEmitter<T>.onSafeError(error: Throwable, onErrorOnMainThread: ((Throwable) -> Unit)? = null) {
    if (!isDisposed) {
        onError(error)
    } else {
        Timber.w(error)
        // With no subscriber left, this optional callback is the only way the caller learns of the
        // error. It is passed to doLater rather than run at once.
        onErrorOnMainThread?.let { doLater { it(error) } }
    }
}
