/*
 * Turns an account into a download of one attachment's data using the account's API token. The
 * response body then goes to SaveAttachmentDataMapper to be stored.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Attachment

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import timber.log.Timber

internal class GetAttachmentMapper(
    private val attachment: Attachment,
    private val service: MailService
) : Function<Account, SingleSource<out Attachment>> {
    override fun apply(it: Account): SingleSource<out Attachment> {
        val emailId = attachment.email?.msgId
        val attachmentId = attachment.serverID

        // The download needs both the parent email's msgId and the attachment's serverID. If
        // either is null, the error is logged and returned as an error Single without calling the
        // server.
        return if (attachmentId == null || emailId == null) {
            val e = Exception("Missing email id or attachment id")
            Timber.e(e)
            Single.error(e)
        } else {
            service.api.downloadEmailAttachment(
                it.apiToken ?: "",
                emailId,
                attachmentId
            )
                .map(SaveAttachmentDataMapper(service, attachment))
        }
    }
}
