/*
 * Deletes a label for an account via mailService on the io scheduler and notifies the listener on
 * the main thread, passing back the same label on success and the throwable on failure.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnLabelChangedListener
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class DeleteLabelRequest(val account: Account, val label: Label,
                         var onLabelChangedListener: IOnLabelChangedListener?) : CoreRequest() {

    override fun start() {
        deleteLabel()
    }

    override fun pause() {
        // Cancelling and clearing the listener together mean nothing is reported after pause.
        disposable?.dispose()
        onLabelChangedListener = null
    }


    private fun deleteLabel() {
        disposable = mailService
            .deleteLabel(label, account)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The success handler takes no value, so the label given to the constructor is
                // what the listener receives.
                onLabelChangedListener?.onSuccess(label)
            }) { throwable ->
                Timber.e(throwable)
                onLabelChangedListener?.onError(throwable)
            }
    }
}
