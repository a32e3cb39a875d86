package com.valdelix.economiaemail.request.api

import android.content.Context

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessagesListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

/**
 * Loads one page of a folder, optionally filtered by a label. The listener gets the stored emails
 * first and then the list merged with the server, each time with the offset the page starts at.
 */
open class GetMessagesRequest(
    val account: Account,
    val folder: InboxFolder,
    val offset: Int,
    val limit: Int,
    val forceReload: Boolean,
    var onMessagesListener: IOnMessagesListener?,
    val context: Context?,
    val labelId: String?
) : CoreRequest() {

    override fun start() {
        getMessages()
    }

    override fun pause() {
        disposable?.dispose()
        onMessagesListener = null
    }

    private fun getMessages() {
        onMessagesListener?.onLoadingStarted(forceReload)
        disposable = mailService
            .getMessages(folder, offset, limit, labelId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emails ->
                onMessagesListener?.onMessagesLoaded(ArrayList(emails), offset)
            }, { throwable ->
                Timber.e(throwable)
                onMessagesListener?.onLoadingError(throwable)
            }, {
                onMessagesListener?.onLoadingComplete(forceReload)
            })
    }
}
