/*
 * Starts a fetch of account data through mailService and only logs when it finishes or fails; no
 * scheduler is set here and no listener is told.
 */
package com.valdelix.economiaemail.request.api

import android.content.Context

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.request.CoreRequest

import timber.log.Timber

/**
 * This request retrieves an account data object
 * containing contacts.
 */
class ContactApiRequest(val account: Account, val context: Context?) : CoreRequest() {

    override fun start() {
        getContactsAsync()
    }

    override fun pause() {
        // Disposing stops the fetch if it is still running.
        disposable?.dispose()
    }

    private fun getContactsAsync() {
        disposable = mailService
            .getAccountData(account)
            .subscribe({ Timber.d("Account data download finished") }, {Timber.e(it)})
    }

}
