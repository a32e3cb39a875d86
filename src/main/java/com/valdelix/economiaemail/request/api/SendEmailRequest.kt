/*
 * Sends a composed email through the mail service, reports the outcome to a listener, and deletes
 * local Email records depending on the result. start runs sendEmailViaApi, which announces
 * onStarted and subscribes to the Single from sendEmailSingle on the IO scheduler. It delivers
 * results on the Android main thread and keeps the subscription in the disposable inherited from
 * CoreRequest so pause can cancel it. The request holds two emails: oldEmail, the draft, and
 * newEmail, the message actually passed to the service. Only newEmail is ever handed back to the
 * listener.
 */
package com.valdelix.economiaemail.request.api

import android.content.Context

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.enums.EmailSendError
import com.valdelix.economiaemail.enums.EmailSendingStatus
import com.valdelix.economiaemail.iface.IOnEmailSendInteractionListener
import com.valdelix.economiaemail.request.CoreRequest
import com.valdelix.economiaemail.service.MailService

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException

class SendEmailRequest(
    val context: Context?,
    val account: Account,
    private val alias: Alias?,
    private val oldEmail: Email,
    private val newEmail: Email,
    var onEmailSendInteractionListener: IOnEmailSendInteractionListener?,
    private val recToken: String?
) : CoreRequest() {

    override fun start() {
        sendEmailViaApi()
    }

    override fun pause() {
        // Clearing the listener before disposing means a result arriving during disposal is not
        // reported, since every callback uses a safe call.
        onEmailSendInteractionListener = null
        disposable?.dispose()
    }

    /**
     * Returns the raw send with only subscribeOn applied: no observeOn, deletion or listener
     * calls, which only sendEmailViaApi adds.
     */
    fun sendEmailSingle(): Single<EmailSendingStatus> {
        return mailService.sendEmail(newEmail, account, alias, recToken).subscribeOn(Schedulers.io())
    }

    /**
     * Sends the new email via the api
     */
    private fun sendEmailViaApi() {
        // Unlike the draft save, onStarted always fires here, and it fires before the subscription
        // exists.
        onEmailSendInteractionListener?.onStarted()
        disposable =
            sendEmailSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                    if (status is EmailSendingStatus.Success) {
                        // Delete both the old email draft and the new email sent
                        oldEmail.deleteSelf(context)
                        // Both deleteSelf calls happen before onSuccess, so the listener receives
                        // a newEmail whose deletion has already been requested.
                        newEmail.deleteSelf(context)
                        onEmailSendInteractionListener?.onSuccess(newEmail)
                    } else if (status is EmailSendingStatus.Failure) {
                        when {
                            // Checked ahead of the 400..499 range, so a 413 never becomes
                            // CLIENT_ERROR. This branch deletes nothing, leaving both emails in
                            // place.
                            status.code == MailService.HTTP_413_PAYLOAD_TOO_LARGE -> {
                                if (newEmail.attachments.isEmpty()) {
                                    onEmailSendInteractionListener?.onFail(
                                        EmailSendError.MAX_SIZE,
                                        newEmail
                                    )
                                } else {
                                    onEmailSendInteractionListener?.onFail(
                                        EmailSendError.MAX_SIZE_ATTACHMENTS,
                                        newEmail
                                    )
                                }
                            }
                            // Every other 4xx status deletes newEmail after the listener has been
                            // told and keeps oldEmail. For example, 401 gives AUTH_FAILED and 404
                            // gives CLIENT_ERROR.
                            status.code in 400..499 -> {
                                if (status.code == MailService.HTTP_401_UNAUTHORIZED || status.code == MailService.HTTP_403_FORBIDDEN) {
                                    onEmailSendInteractionListener?.onFail(
                                        EmailSendError.AUTH_FAILED,
                                        newEmail
                                    )
                                } else {
                                    onEmailSendInteractionListener?.onFail(
                                        EmailSendError.CLIENT_ERROR,
                                        newEmail
                                    )
                                }
                                // Delete only the new email, the old one stays
                                newEmail.deleteSelf(context)
                            }
                            status.code == -2 -> {
                                val token = status.token
                                if (token != null) {
                                    // With a token, newEmail is deleted before the listener is
                                    // asked for a recaptcha, while oldEmail is kept. Without a
                                    // token nothing is deleted and UNKNOWN is reported.
                                    newEmail.deleteSelf(context)
                                    onEmailSendInteractionListener?.onRecaptchaNeeded(
                                        token,
                                        newEmail
                                    )
                                } else {
                                    onEmailSendInteractionListener?.onFail(
                                        EmailSendError.UNKNOWN,
                                        newEmail
                                    )
                                }
                            }
                            status is IOException -> {
                                onEmailSendInteractionListener?.onFail(
                                    EmailSendError.NO_CONNECTION,
                                    newEmail
                                )
                            }
                            else -> onEmailSendInteractionListener?.onFail(
                                EmailSendError.UNKNOWN,
                                newEmail
                            )
                        }
                    }
                }, { throwable ->
                    if (throwable is IOException) {
                        // Thrown errors, unlike Failure statuses, never delete either email:
                        // IOException gives NO_CONNECTION and anything else gives UNKNOWN.
                        onEmailSendInteractionListener?.onFail(
                            EmailSendError.NO_CONNECTION,
                            newEmail
                        )
                    } else {
                        onEmailSendInteractionListener?.onFail(
                            EmailSendError.UNKNOWN,
                            newEmail
                        )
                    }
                })
    }
}
