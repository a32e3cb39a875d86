/*
 * Given an account, sends a move request to the server for the held emails. Emails without a
 * message ID are left out of the request, and only a warning records this. The reply then passes
 * through MovePatchChecker, which turns any status other than HTTP_200_OK into a stream error.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.model.request.PatchEmailsOperation
import com.valdelix.economiaemail.model.response.PatchEmailsResponse

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import timber.log.Timber

class EmailMover(private val emails: List<Email>, private val destination: InboxFolder, private val service: MailService) : Function<Account, SingleSource<out PatchEmailsResponse>> {
    override fun apply(account: Account): SingleSource<out PatchEmailsResponse> {
        val ids = emails.mapNotNull { it.msgId }
        if(ids.size != emails.size) {
            Timber.w("Some emails were not moved on server due to missing message ID")
        }
        // A null token is sent as an empty string. destination.serverID is asserted non-null, so a
        // folder without a server ID throws before any request is made.
        return service.api.patchEmails(account.apiToken ?: "", PatchEmailsOperation.Move(ids, destination.serverID!!).getRequestBody()).map(MovePatchChecker)
    }
}
