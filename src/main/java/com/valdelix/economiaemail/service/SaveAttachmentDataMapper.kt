/*
 * Passes a downloaded attachment body, with the attachment from the constructor, to
 * MailService.saveAttachmentData. It returns whatever attachment that method gives back.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Attachment

import io.reactivex.rxjava3.functions.Function

import okhttp3.ResponseBody

internal class SaveAttachmentDataMapper(
    private val service: MailService,
    private val attachment: Attachment
) : Function<ResponseBody, Attachment> {
    override fun apply(response: ResponseBody): Attachment {
        return service.saveAttachmentData(attachment, response)
    }
}
