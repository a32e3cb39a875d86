package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

/** Consumer that logs successful email save operations. */
internal object SearchSaveSuccessLogger : Consumer<List<Email>> {
    /**
     * Logs at info level for any list, including an empty one.
     */
    override fun accept(emails: List<Email>) = Timber.i("Emails saved")
}
