/*
 * Logs at info level that emails were saved, whatever the list holds, even when it is empty.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

internal object GetNewMessagesSavedLogger : Consumer<List<Email>> {
    override fun accept(emails: List<Email>) {
        Timber.i("Emails saved")
    }
}
