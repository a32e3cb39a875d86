/*
 * Purges the given folder for an account through mailService on the io scheduler and reports on
 * the main thread, using an empty list to signal success and handing over the throwable on
 * failure.
 */
package com.valdelix.economiaemail.request.api

import android.content.Context

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessagesMovedListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class EmptyBinRequest(val folder: InboxFolder, val account: Account, var onMessagesMovedListener: IOnMessagesMovedListener?,
                      val context: Context?) : CoreRequest() {

    override fun start() {
        deleteMessages()
    }


    override fun pause() {
        // pause only clears the listener; the purge keeps running because its subscription is not
        // stored in disposable.
        onMessagesMovedListener = null
    }


    private fun deleteMessages() {
        mailService
            .purgeFolder(folder, account)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // No moved messages are passed back, so the listener gets an empty list rather
                // than the purged ones.
                onMessagesMovedListener?.onMessagesMoved(emptyList())
            }) { throwable ->
                onMessagesMovedListener?.onMessageMovedError(throwable)
                Timber.e(throwable)
            }
    }
}
