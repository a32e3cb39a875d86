package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.enums.EmailSendingStatus

import io.reactivex.rxjava3.functions.Consumer

/**
 * Updates the locally stored draft email with the new server-assigned
 * draft ID after a successful save operation.
 */
internal class SavedDraftIdUpdater(private val email: Email, private val service: MailService) : Consumer<EmailSendingStatus> {
    override fun accept(status: EmailSendingStatus) {
        if (status is EmailSendingStatus.Success) {
            val newID = status.newID

            // Failures and a null newID leave the local draft unchanged.
            if (newID != null) {
                email.msgId = newID
                // Nothing waits for this save; the status continues downstream at once.
                service.databaseService.saveEmails(listOf(email)).subscribe(DraftUpdatedLogger, DraftSaveErrorLogger)
            }
        }
    }
}
