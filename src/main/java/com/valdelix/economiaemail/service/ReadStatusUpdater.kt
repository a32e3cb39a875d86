/*
 * Given an account, builds a MarkRead or MarkUnread patch from the emails' server IDs and returns
 * the API call. Its response is then checked by ReadStatusVerifier for status 200.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.model.request.PatchEmailsOperation
import com.valdelix.economiaemail.model.response.PatchEmailsResponse

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import timber.log.Timber

/**
 * Sends a PATCH request to update the read/unread status of emails.
 * Filters out emails without server message IDs and verifies the API
 * response status code.
 */
internal class ReadStatusUpdater(private val emails: List<Email>, private val isRead: Boolean, private val service: MailService) : Function<Account, SingleSource<out PatchEmailsResponse>> {
    override fun apply(account: Account): SingleSource<out PatchEmailsResponse> {
        val msgIds = emails.mapNotNull { it.msgId }

        // Emails with a null msgId are dropped with a warning. For example, three emails with one
        // null ID send a request for two.
        if (msgIds.size != emails.size)
            Timber.w("Some emails have not set read status on server due to missing message ID")

        // If every ID is missing, no request is made and the Single fails instead.
        if (msgIds.isEmpty()) {
            return Single.error(Exception("No emails to mark read status"))
        }

        val operation = if (isRead) {
            PatchEmailsOperation.MarkRead(msgIds)
        } else {
            PatchEmailsOperation.MarkUnread(msgIds)
        }

        // Because map runs the verifier on each successful response, a non-200 body becomes an
        // error of the returned Single.
        return service.api.patchEmails(account.apiToken ?: "", operation.getRequestBody()).map(ReadStatusVerifier)
    }
}
