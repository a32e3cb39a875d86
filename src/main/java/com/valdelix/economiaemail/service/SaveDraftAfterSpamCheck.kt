/*
 * Uses spam-check results to either stop with a failure or build the draft and upload it via
 * sendDraft. DraftSavedStatusMapper maps the response, and SavedDraftIdUpdater then stores any new
 * server ID on the local email. HTTP and size errors become Failure statuses rather than stream
 * errors.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.enums.EmailSendingStatus
import com.valdelix.economiaemail.model.SpammerCheckInfo
import com.valdelix.economiaemail.model.exception.EmailTooLargeException
import com.valdelix.economiaemail.model.exception.InternalLog

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import retrofit2.HttpException

import timber.log.Timber

/**
 * Saves a draft after passing spam-check validation. Mirrors
 * [SendEmailAfterSpamCheck] logic but calls the draft save API.
 */
internal class SaveDraftAfterSpamCheck(private val recaptchaToken: String?, private val email: Email, private val alias: Alias?, private val account: Account, private val service: MailService) : Function<SpammerCheckInfo, SingleSource<out EmailSendingStatus>> {
    override fun apply(chi: SpammerCheckInfo): SingleSource<out EmailSendingStatus> {
        // The condition reduces to (locked or spammer) and no token. For example, locked=true,
        // spammer=false and token=null gives Failure(-2, recaptcha). The same flags with a token
        // proceed, as do unflagged accounts.
        if ((!chi.locked && !chi.spammer || recaptchaToken == null) && (chi.locked || chi.spammer)) {
            return Single.just(EmailSendingStatus.Failure(-2, chi.recaptcha))
        }
        return try {
            val sendable = email.buildMessage(alias, account, recaptchaToken, service.context, true)

            // apiToken must be non-null here. Because map runs before doOnSuccess, the updater
            // sees the mapped status.
            service.api.sendDraft(account.apiToken!!, sendable.draftIDPart, sendable.fromPart, sendable.toPart, sendable.filePart, sendable.recPart)
                .map(DraftSavedStatusMapper(account))
                .doOnSuccess(SavedDraftIdUpdater(email, service))
                .onErrorReturn {
                    // Client errors keep their HTTP code, so a 401 gives Failure(401, recaptcha).
                    // Any other error is logged and becomes Failure(-2, null).
                    if (it is HttpException && it.code() in 400..499)
                        EmailSendingStatus.Failure(it.code(), chi.recaptcha)
                    else {
                        Timber.e(InternalLog("DraftsOperationError", it.toString(), account))
                        Timber.e(it)
                        EmailSendingStatus.Failure(-2, null)
                    }
                }
        } catch (e: EmailTooLargeException) {
            // An EmailTooLargeException thrown by buildMessage is reported as a 413 status instead
            // of being propagated.
            Single.just(EmailSendingStatus.Failure(MailService.HTTP_413_PAYLOAD_TOO_LARGE, chi.recaptcha))
        }
    }
}
