/*
 * Marks the given emails as read or unread for an account via mailService on the io scheduler,
 * then reports success or failure on the main thread.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class ChangeSeenStatusRequest(
    val emails: List<Email>, val seen: Boolean, val account: Account,
    var callback: IOnMessagesChangedListener?
) : CoreRequest() {

    override fun start() {
        changeMessageSeen()
    }


    override fun pause() {
        // Cancelling the call and dropping the callback together mean nothing is reported after
        // pause.
        disposable?.dispose()
        callback = null
    }


    private fun changeMessageSeen() {
        // On completion, still on the io thread, a RenewFoldersRequest for the account starts
        // before success reaches the callback; the error path skips that refresh and gives the
        // callback no throwable.
        disposable = mailService
            .setReadStatus(emails, seen, account)
            .subscribeOn(Schedulers.io())
            .doOnComplete { RenewFoldersRequest(account).start() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback?.onSuccess()
                Timber.i("Email marked as read successfully")
            }) {
                callback?.onError()
            }
    }
}
