/*
 * Reports any error it receives to Firebase Crashlytics as a non-fatal exception, without logging
 * it locally.
 */
package com.valdelix.economiaemail.service

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.rxjava3.functions.Consumer

internal object GetNewMessagesCrashlyticsLogger : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
