/*
 * Sets the combined results as the email's attachments, starts saving the email without waiting,
 * and returns it.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Attachment
import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Function

internal class GetMessageDetailMapper(
    private val email: Email,
    private val service: MailService
) : Function<Array<Any>, Email> {
    override fun apply(updated: Array<Any>): Email {
        // Each element must be an Attachment, or the cast throws a ClassCastException.
        email.attachments = updated.map {
            it as Attachment
        }.toMutableList()
        service.databaseService.saveEmails(listOf(email)).subscribe(DetailSavedLogger, DetailSaveErrorLogger)
        return email
    }
}
