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
 * Function to mark given [emails] as spam/not spam depending on [isSpam]
 * via [mailService]
 */
internal class SpamStatusRequestFunction(
    private val emails: List<Email>,
    private val isSpam: Boolean,
    private val mailService: MailService
) : Function<Account, SingleSource<out PatchEmailsResponse>> {

    /**
     * Marks [emails] as spam or not spam depending on [isSpam]
     * on the server using the token of [account]
     *
     * @param account account
     *
     * @return an API response
     */
    override fun apply(account: Account): SingleSource<out PatchEmailsResponse> {
        // Emails without a msgId are skipped. For example, 3 emails with one null msgId send 2 IDs
        // and log the warning below.
        val messageIds = emails.mapNotNull { it.msgId }
        if (messageIds.size != emails.size) {
            Timber.w("Some emails were not marked as spam on server due to missing message ID")
        }

        // If there are no emails to mark as spam/not spam, return an error
        if (messageIds.isEmpty()) {
            // Fails before any request, so the caller's error path runs and no empty patch is
            // sent.
            return Single.error(Exception("No emails to mark spam status"))
        }

        // isSpam only chooses the operation. Both operations carry the same ID list.
        val patch = if (isSpam) {
            PatchEmailsOperation.MarkSpam(messageIds)
        } else {
            PatchEmailsOperation.UnmarkSpam(messageIds)
        }

        // Do the actual request to the server and check for success
        return mailService.api.patchEmails(account.apiToken ?: "", patch.getRequestBody())
            .map { response ->
                if (response.status != MailService.HTTP_200_OK) {
                    // A status other than 200 inside the response body becomes an error, even
                    // though the call itself succeeded.
                    throw Exception("Error while marking read status: ${response.status}")
                }

                // Otherwise, it was successful.
                return@map response
            }
    }
}
