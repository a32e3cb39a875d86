/*
 * Sends a label's name and colour to the mail service and delivers the updated label to a callback
 * on the main thread. A result that arrives while paused is held and delivered by resume. Errors
 * go straight to the callback even while paused.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnLabelChangedListener
import com.valdelix.economiaemail.model.request.PatchLabelBody
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import timber.log.Timber

class PatchLabelRequest(
    var callback: IOnLabelChangedListener?,
    val account: Account, val label: Label
) :
    CoreRequest() {

    private var isPaused: Boolean = false
    private var cachedResult: Label? = null

    override fun start() {
        patchLabel()
    }

    private fun patchLabel() {

        val name = label.name!!
        // Both name and color must be non-null or this throws. The colour is sent in its string
        // form.
        val color = label.color!!.toString()
        val body =
            PatchLabelBody(
                name,
                color,
                false,
                false
            )

        val patchLabel = mailService.patchLabel(
            body,
            label,
            account,
            true
        )

        disposable = patchLabel.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ patchedLabel ->
                if (isPaused) {
                    cachedResult = patchedLabel
                } else {
                    callback?.onSuccess(patchedLabel)
                }
            }, {
                Timber.e(it)
                callback?.onError(it)
            })
    }

    override fun pause() {
        isPaused = true
    }

    override fun resume() {
        isPaused = false
        // A held result is delivered once and then cleared, so a later resume does not deliver it
        // again.
        if (cachedResult != null) {
            callback?.onSuccess(cachedResult!!)
            cachedResult = null
        }
    }
}
