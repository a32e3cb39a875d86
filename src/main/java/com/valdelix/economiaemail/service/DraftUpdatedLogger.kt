package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Consumer

import timber.log.Timber

/** Consumer that logs successful draft email updates. */
internal object DraftUpdatedLogger : Consumer<List<Email>> {
    /**
     * The saved list is ignored; only success is logged.
     */
    override fun accept(emails: List<Email>) = Timber.d("Draft email updated successfully")
}
