/*
 * Loads one email's full content, optionally with attachments, processes it, and hands it to a
 * listener on the main thread. A missing account and any load failure both go to the listener's
 * error callback. The folder for CoreFolderRequest comes from email.folder, which must be non-null
 * or construction throws.
 */
package com.valdelix.economiaemail.request.api

import android.content.Context
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessageDetailLoadedListener
import com.valdelix.economiaemail.request.CoreFolderRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class MessageDetailRequest(
    email: Email,
    val context: Context,
    val withAttachments: Boolean,
    val peek: Boolean,
    var onMessageDetailLoadedListener: IOnMessageDetailLoadedListener?,
    val checkDeletion: Boolean
) : CoreFolderRequest<Email>(email.folder!!) {

    var email: Email = email

    override fun doWork(): Disposable? {
        getMessageDetail()
        return null
    }

    override fun pause() {
        disposable?.dispose()
        onMessageDetailLoadedListener = null
    }

    private fun getMessageDetail() {
        val account = email.account
        // subscribe never returns null, so whenever the account is present the method returns
        // after subscribing. The error below is reached only when email.account is null.
        if (account != null && (mailService.getMessageDetail(email.id!!, account, withAttachments)
                .map {

                    // processContent is run for its effect on the email, and the same object is
                    // passed on.
                    it.processContent()
                    it
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onMessageDetailLoadedListener?.onMessageDetail(it)
                }, {
                    onMessageDetailLoadedListener?.onLoadingError(it)
                }) != null)
        ) {
            return
        }
        onMessageDetailLoadedListener?.onLoadingError(Exception("Error while loading email detail - account missing"))
    }
}
