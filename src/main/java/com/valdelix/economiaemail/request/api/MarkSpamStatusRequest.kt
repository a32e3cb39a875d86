/*
 * Sets or clears the spam flag on a list of emails through the mail service, starts a folder
 * refresh for the account, and notifies a listener on the main thread. pause disposes the call and
 * drops the listener.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class MarkSpamStatusRequest(
    val account: Account,
    val emails: List<Email>,
    val isSpam: Boolean,
    var onMessagesChangedListener: IOnMessagesChangedListener?
) : CoreRequest() {

    override fun start() {
        markMessagesSpam()
    }

        override fun pause() {
        disposable?.dispose()
        onMessagesChangedListener = null
    }

    private fun markMessagesSpam() {
        // The folder refresh starts in doOnComplete, before the main-thread success callback, and
        // runs as a separate request whose outcome isn't tracked here.
        disposable = mailService.setSpamStatus(emails, isSpam, account)
            .doOnComplete {
                RenewFoldersRequest(
                    account
                ).start()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onMessagesChangedListener?.onSuccess()
            }, {
                onMessagesChangedListener?.onError()
                Timber.e(it)
            })
    }
}
