/*
 * Moves a list of emails into a destination folder through the mail service, starts a folder
 * refresh for the account once the move completes, and reports either the moved list or the error
 * to a listener on the main thread.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessagesMovedListener
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class MoveMessagesRequest(
    val account: Account,
    private val destination: InboxFolder,
    val emails: List<Email>,
    var onMessagesMovedListener: IOnMessagesMovedListener?
) : CoreRequest() {

    override fun start() {
        moveMessages()
    }

    override fun pause() {
        disposable?.dispose()
        onMessagesMovedListener = null
    }

    private fun moveMessages() {
        // The refresh starts in doOnComplete, ahead of observeOn, so it begins before the
        // listener's success callback runs on the main thread. pause disposes this subscription.
        disposable = mailService.moveMessages(emails, destination, account)
            .subscribeOn(Schedulers.io())
            .doOnComplete {
                RenewFoldersRequest(
                    account
                ).start()
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onMessagesMovedListener?.onMessagesMoved(emails)
            }, {
                onMessagesMovedListener?.onMessageMovedError(it)
                Timber.e(it)
            })
    }
}
