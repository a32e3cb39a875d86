/*
 * Visits every stored inbox folder that has an account, fetching each folder from the IMAP session
 * on an io thread and closing that account's store right after. The listener is then told that the
 * work has ended.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnRequestProgressListener
import com.valdelix.economiaemail.imap.IMAPSessionHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class UnseenCountRequest(var callback: IOnRequestProgressListener?) : CoreRequest() {

    override fun start() {
        getUnseenInfo()
    }

    override fun pause() {
        callback = null
    }

    private fun getUnseenInfo() {
        // Only completion is emitted, so the next-value callback has nothing to do.
        Observable.create<Boolean> { emitter ->
            for (item in InboxFolder.all) {
                item.account?.let { account ->
                    try {
                        IMAPSessionHandler.getHandlerInstance().getFolder(item, account)
                    } finally {
                        // The store is closed after each folder, even if the fetch throws.
                        IMAPSessionHandler.getHandlerInstance().closeStore(account)
                    }
                }
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
        }, {
            Timber.e(it)
        }) {
            // This runs only on completion; an error is just logged and sends no end call. No
            // start call is ever sent.
            callback?.onRequestEnd()
        }
    }
}
