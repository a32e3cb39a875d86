/*
 * Creates a label with the given name and color for an account through mailService, running the
 * call on the io scheduler and delivering on the Android main thread. Between pause and resume a
 * successful label is held in cachedResult instead of being sent, and resume hands it to the
 * callback once. Errors go to the callback at once, whether paused or not.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnLabelChangedListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class AddLabelRequest(var callback: IOnLabelChangedListener?, val account: Account,
                      val name: String, val color: Int) : CoreRequest() {
    private var cachedResult: Label? = null
    private var isPaused = false


    override fun start() {
        addLabel()
    }


    private fun addLabel() {
        disposable = mailService.addLabel(name, color, account)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ label: Label ->
                if (isPaused) {
                    // The label waits here until resume, since pause does not dispose the call.
                    cachedResult = label
                } else {
                    callback?.onSuccess(label)
                }
            }) { throwable: Throwable ->
                Timber.e(throwable)
                callback?.onError(throwable)
            }
    }


    override fun pause() {
        isPaused = true
    }


    override fun resume() {
        // Copied into a local so the null check smart-casts on a mutable property.
        val cachedResult = this.cachedResult
        isPaused = false
        if (cachedResult != null) {
            callback?.onSuccess(cachedResult)
            // Cleared so a second resume does not report the same label again.
            this.cachedResult = null
        }
    }
}
