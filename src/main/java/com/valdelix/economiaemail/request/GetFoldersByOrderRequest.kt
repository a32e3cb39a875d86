/*
 * Loads every InboxFolder in order on an IO thread and delivers the list on the main thread. pause
 * and resume control delivery: a result that arrives while paused is held in cachedResult, and
 * resume hands it over. The subscription is kept in the inherited disposable.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnFoldersLoaded

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class GetFoldersByOrderRequest(
    var callback: IOnFoldersLoaded?,
) : CoreRequest() {

    private var cachedResult: ArrayList<InboxFolder>? = null
    /**
     * isPaused and cachedResult are read and written only on the main thread, because the result
     * is observed there.
     */
    private var isPaused: Boolean = false

    override fun start() {
        getFolders()
    }

    private fun getFolders() {
        disposable = Single.create<ArrayList<InboxFolder>> { emitter ->
            val folders = arrayListOf<InboxFolder>()
            folders.addAll(InboxFolder.getByOrder())
            emitter.onSuccess(folders)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ folders ->
                if (isPaused) {
                    cachedResult = folders
                } else {
                    callback?.onFolders(folders)
                }
            }, { error ->
                Timber.e(error)
            })
    }

    override fun pause() {
        // Pausing does not cancel the query; it only defers delivery until resume.
        isPaused = true
    }

    override fun resume() {
        // A held result is delivered once and then cleared, and later results go straight to the
        // callback.
        isPaused = false
        if (cachedResult != null) {
            callback?.onFolders(cachedResult!!)
            cachedResult = null
        }
    }
}
