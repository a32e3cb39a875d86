/*
 * Turns an account into a server request that deletes the given emails, using the account's API
 * token. The reply is then checked by DeleteEmailsResponseValidator.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.model.request.DeleteEmailsBody
import com.valdelix.economiaemail.model.response.DeleteEmailsResponse

import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import timber.log.Timber

internal class DeleteEmailsMapper(
    private val emails: List<Email>,
    private val service: MailService,
) : Function<Account, SingleSource<out DeleteEmailsResponse>> {

    override fun apply(account: Account): SingleSource<out DeleteEmailsResponse> {
        // Emails with a null msgId are skipped. For example, three emails with one lacking an ID
        // send two IDs and log one warning.
        val ids = mutableListOf<String>()
        emails.forEach { email ->
            email.msgId?.let {
                ids.add(it)
            }
        }
        if (ids.size != emails.size) {
            Timber.w("Some emails were not deleted on server due to missing message ID")
        }

        return service.api.deleteEmails(
            account.apiToken ?: "",
            DeleteEmailsBody.create(ids)
        )
            .map(DeleteEmailsResponseValidator)
    }
}
