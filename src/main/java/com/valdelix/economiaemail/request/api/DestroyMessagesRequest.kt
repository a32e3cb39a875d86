/*
 * Deletes a list of emails for an account via mailService, then refreshes folders and reports the
 * outcome to the listener on the main thread.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class DestroyMessagesRequest(val account: Account, val emails: List<Email>,
                             var onMessagesChangedListener: IOnMessagesChangedListener?) : CoreRequest() {

    override fun start() {
        deleteMessages()
    }


    override fun pause() {
        // Cancelling and clearing the listener together mean no result is delivered after pause.
        disposable?.dispose()
        onMessagesChangedListener = null
    }


    private fun deleteMessages() {
        // doOnComplete sits before subscribeOn, yet both come before observeOn, so
        // RenewFoldersRequest starts on the io thread before the listener hears of success, and
        // only when the deletion completes.
        disposable = mailService
            .deleteEmails(emails, account)
            .doOnComplete { RenewFoldersRequest(account).start() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onMessagesChangedListener?.onSuccess()
            }) { throwable: Throwable? ->
                Timber.e(throwable)
                // The throwable is only logged; the listener gets no detail.
                onMessagesChangedListener?.onError()
            }
    }
}
