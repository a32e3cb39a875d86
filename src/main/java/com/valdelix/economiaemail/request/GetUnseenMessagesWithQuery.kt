/*
 * Runs a full-text search over unseen emails on an io thread and hands the non-null results to the
 * listener on the main thread. start() launches the search with the constructor's query. pause()
 * drops the listener, so a result arriving afterwards is discarded.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnUnseenMessagesListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class GetUnseenMessagesWithQuery(
    var onUnseenMessagesListener: IOnUnseenMessagesListener?,
    val query: String,
) : CoreRequest() {

    override fun start() {
        getMessagesDbWithQuery(query)
    }

    override fun pause() {
        onUnseenMessagesListener = null
    }

    fun getMessagesDbWithQuery(query: String) {
        Observable.create<ArrayList<Email?>> {
            val emails: ArrayList<Email?> = ArrayList()
            // No account or limit is passed, so the result set is whatever this search returns for
            // the query.
            emails.addAll(Email.getUnseenEmailWithFullTextSearchForFolder(query))
            it.onNext(emails)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails.filterNotNull())
            }
    }
}
