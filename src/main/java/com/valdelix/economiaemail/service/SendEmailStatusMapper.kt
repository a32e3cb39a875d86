/*
 * Turns a send response into Success() when its status is exactly "ok". Otherwise it logs the
 * response with the account and returns Failure(-1, null).
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.enums.EmailSendingStatus
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.model.response.SendEmailResponse

import io.reactivex.rxjava3.functions.Function

import timber.log.Timber

/**
 * Maps a [SendEmailResponse] to an [EmailSendingStatus], logging
 * failures when the API response status is not "ok".
 */
internal class SendEmailStatusMapper(private val account: Account) : Function<SendEmailResponse, EmailSendingStatus> {
    /**
     * The comparison is case-sensitive, so "OK" counts as a failure. The -1 code separates an
     * API-level rejection from the -2 used for spam blocks and transport errors.
     */
    override fun apply(response: SendEmailResponse): EmailSendingStatus = if (response.status == "ok") {
        EmailSendingStatus.Success()
    } else {
        Timber.e(InternalLog("EmailSendingFailed", response.toString(), account))
        EmailSendingStatus.Failure(-1, null)
    }
}
