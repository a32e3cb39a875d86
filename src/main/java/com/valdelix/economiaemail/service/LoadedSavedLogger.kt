/*
 * Rx success callback that logs a fixed info line after emails are saved. The list itself is
 * unused.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object LoadedSavedLogger : Consumer<List<Email>> {
    override fun accept(it: List<Email>) {
        Timber.i("Emails saved")
    }
}
