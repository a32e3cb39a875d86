/*
 * Runs one search page through mailService on an io thread and reports the results to the listener
 * on the main thread. The listener hears onLoadingStarted(false), then either onMessagesLoaded
 * followed by onLoadingComplete(false), or onLoadingError. pause disposes the subscription and
 * drops the listener, so it hears nothing after that.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessagesListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * Searches a folder on the server for query; the found emails are saved and handed to the
 * listener with the offset their page starts at.
 */
class GetMessagesWithQueryRequest(
    val account: Account,
    val folder: InboxFolder,
    val offset: Int,
    val limit: Int,
    var onMessagesListener: IOnMessagesListener?,
    val query: String
) : CoreRequest() {

    override fun start() {
        searchMessages()
    }

    override fun pause() {
        disposable?.dispose()
        onMessagesListener = null
    }

    private fun searchMessages() {
        onMessagesListener?.onLoadingStarted(false)
        disposable = mailService
            .searchMessages(query, folder, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emails ->
                onMessagesListener?.onMessagesLoaded(ArrayList(emails), offset)
                // GetMessagesRequest reports completion in a separate callback. Here, completion
                // is reported right after each delivered list.
                onMessagesListener?.onLoadingComplete(false)
            }, { throwable ->
                Timber.e(throwable)
                onMessagesListener?.onLoadingError(throwable)
            })
    }
}
