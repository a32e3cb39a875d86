/*
 * Rx success callback that logs a fixed info line once emails are saved. The list's contents are
 * never read.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

object DetailSavedLogger : Consumer<List<Email>> {
    override fun accept(it: List<Email>) {
        Timber.i("Email detail saved")
    }
}
