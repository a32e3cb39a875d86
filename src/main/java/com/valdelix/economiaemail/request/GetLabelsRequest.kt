/*
 * Loads all labels of an account on an IO thread and delivers them on the main thread. A result
 * that arrives while paused is held until resume delivers it. Errors go to the callback and the
 * log whether or not the request is paused. The subscription is kept in the inherited disposable.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnLabelsLoaded

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class GetLabelsRequest(
    var callback: IOnLabelsLoaded?,
    val account: Account
) : CoreRequest() {

    private var cachedResult: ArrayList<Label>? = null
    private var isPaused: Boolean = false

    override fun start() {
        getLabel()
    }

    private fun getLabel() {
        // The Single emits once, so at most one result is ever held in cachedResult.
        disposable = Single.create<ArrayList<Label>> { emitter ->
            val labels = arrayListOf<Label>()
            labels.addAll(Label.getAllForAccount(account))
            emitter.onSuccess(labels)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ labels ->
                if (isPaused) {
                    cachedResult = labels
                } else {
                    callback?.onLabelsLoaded(labels)
                }
            }, { error ->
                callback?.onError(error)
                // Unlike a successful result, an error is reported immediately even while the
                // request is paused.
                Timber.e(error)
            })

    }

    override fun pause() {
        // The query keeps running; only delivery of a successful result waits for resume.
        isPaused = true
    }

    override fun resume() {
        // A held result is delivered once and then cleared, and later results go straight to the
        // callback.
        isPaused = false
        if (cachedResult != null) {
            callback?.onLabelsLoaded(cachedResult!!)
            cachedResult = null
        }
    }
}
