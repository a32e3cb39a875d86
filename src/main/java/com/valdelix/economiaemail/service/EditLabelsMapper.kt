/*
 * Turns an account into a server patch request that adds or removes one label on the given emails.
 * Only emails carrying a message ID are sent. The reply passes through
 * EditLabelsResponseValidator, so a status other than OK becomes a stream error.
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

internal class EditLabelsMapper(
    private val emails: List<Email>,
    private val isAddLabel: Boolean,
    private val labelId: String,
    private val service: MailService,
) : Function<Account, SingleSource<out PatchEmailsResponse>> {
    override fun apply(account: Account): SingleSource<out PatchEmailsResponse> {
        val ids = mutableListOf<String>()
        emails.forEach { email ->
            email.msgId?.let {
                ids.add(it)
            }
        }
        if (ids.size != emails.size) {
            Timber.w("Some emails were not marked with label on server due to missing message ID")
        }

        // When no email has an ID, returning Single.error keeps the failure inside the stream, and
        // the server is never called. For example, two emails that both lack a msgId end here.
        if (ids.isEmpty()) {
            return Single.error(Exception("No emails to change label status"))
        }

        // When isAddLabel is true this builds SetLabel, otherwise RemoveLabel, both over the same
        // ids and labelId.
        val operation = if (isAddLabel) {
            PatchEmailsOperation.SetLabel(ids, labelId)
        } else {
            PatchEmailsOperation.RemoveLabel(ids, labelId)
        }

        return service.api.patchEmails(
            account.apiToken ?: "",
            operation.getRequestBody()
        )
            .map(EditLabelsResponseValidator)
    }
}
