/*
 * Edits the labels of a list of emails for an account through mailService, passing labelId and
 * isNewLabel along unchanged, and reports success or failure to the listener on the main thread.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class EditEmailLabelRequest(val account: Account, val emails: List<Email>, private val labelId: String,
                            private val isNewLabel: Boolean, var onMessagesChangedListener: IOnMessagesChangedListener?) : CoreRequest() {

    override fun start() {
        editEmailLabel()
    }


    /**
     * After pause the call is cancelled and the listener is gone, so a later result is never
     * reported.
     */
    override fun pause() {
        disposable?.dispose()
        onMessagesChangedListener = null
    }


    private fun editEmailLabel() {
        // Unlike the seen-status and deletion requests, no folder refresh follows a successful
        // edit.
        disposable = mailService
            .editLabels(emails, labelId, isNewLabel, account)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onMessagesChangedListener?.onSuccess()
            }) { throwable ->
                onMessagesChangedListener?.onError()
                Timber.e(throwable)
            }
    }
}
