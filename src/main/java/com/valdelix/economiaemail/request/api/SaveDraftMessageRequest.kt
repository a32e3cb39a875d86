/*
 * Saves a draft email through the mail service and reports the outcome to a listener as a success,
 * a failure category or a request for a recaptcha. start launches the save and pause cancels it.
 * The service call runs on the IO scheduler, results arrive on the Android main thread, and the
 * disposable inherited from CoreRequest holds the running subscription so pause can dispose it. On
 * success the caller's Email object is updated in place with the id returned by the server before
 * the listener sees it.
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
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException

/**
 * The listener is a var so pause can drop it, and every callback uses a safe call, so nothing is
 * reported once it is null.
 */
class SaveDraftMessageRequest(
    val context: Context?,
    val account: Account,
    private val email: Email,
    private val alias: Alias?,
    private val autoSave: Boolean,
    private val recToken: String?,
    var onEmailSendInteractionListener: IOnEmailSendInteractionListener?
) : CoreRequest() {

    override fun start() {
        // Auto-saves run silently: onStarted fires only for non-auto saves, but the outcome
        // callbacks below fire in both cases.
        if (!autoSave) onEmailSendInteractionListener?.onStarted()
        saveDraftMessage()
    }

    override fun pause() {
        disposable?.dispose()
        // Dropping the listener releases this request's reference to it, and the safe calls below
        // then report nothing.
        onEmailSendInteractionListener = null
    }

    /**
     * Save the draft message
     */
    private fun saveDraftMessage() {
        disposable = mailService.saveDraft(email, account, alias, recToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                if (status is EmailSendingStatus.Success) {
                    // The server's new id is written into the shared Email before onSuccess, so
                    // the listener receives the email already carrying the stored draft's id.
                    email.msgId = status.newID
                    onEmailSendInteractionListener?.onSuccess(email)
                } else if (status is EmailSendingStatus.Failure) {
                    when {
                        // This branch must stay above the 400..499 range: when picks the first
                        // match, so moving it would report 413 as CLIENT_ERROR. With no
                        // attachments the result is MAX_SIZE, otherwise MAX_SIZE_ATTACHMENTS.
                        status.code == MailService.HTTP_413_PAYLOAD_TOO_LARGE -> {
                            if (email.attachments.isEmpty()) {
                                onEmailSendInteractionListener?.onFail(
                                    EmailSendError.MAX_SIZE,
                                    email
                                )
                            } else {
                                onEmailSendInteractionListener?.onFail(
                                    EmailSendError.MAX_SIZE_ATTACHMENTS,
                                    email
                                )
                            }
                        }
                        status.code in 400..499 -> {
                            // For example, 401 or 403 gives AUTH_FAILED, while 404 or 429 falls
                            // through to CLIENT_ERROR.
                            if (status.code == MailService.HTTP_401_UNAUTHORIZED || status.code == MailService.HTTP_403_FORBIDDEN) {
                                onEmailSendInteractionListener?.onFail(
                                    EmailSendError.AUTH_FAILED,
                                    email
                                )
                            } else {
                                onEmailSendInteractionListener?.onFail(
                                    EmailSendError.CLIENT_ERROR,
                                    email
                                )
                            }
                        }
                        // A -2 code is reported as a recaptcha request only when the failure
                        // carries a token; without one it falls back to UNKNOWN.
                        status.code == -2 -> {
                            val token = status.token
                            if (token != null) {
                                onEmailSendInteractionListener?.onRecaptchaNeeded(token, email)
                            } else {
                                onEmailSendInteractionListener?.onFail(
                                    EmailSendError.UNKNOWN,
                                    email
                                )
                            }
                        }
                        status is IOException -> {
                            onEmailSendInteractionListener?.onFail(
                                EmailSendError.NO_CONNECTION,
                                email
                            )
                        }
                        else -> {
                            onEmailSendInteractionListener?.onFail(EmailSendError.UNKNOWN, email)
                        }
                    }
                }
            }, { throwable ->
                if (throwable is IOException) {
                    // This error path handles exceptions thrown by the Single itself rather than
                    // Failure statuses: an IOException maps to NO_CONNECTION and anything else to
                    // UNKNOWN.
                    onEmailSendInteractionListener?.onFail(EmailSendError.NO_CONNECTION, email)
                } else {
                    onEmailSendInteractionListener?.onFail(EmailSendError.UNKNOWN, email)
                }
            })
    }
}
