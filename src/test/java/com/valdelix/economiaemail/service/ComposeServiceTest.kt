/*
 * Sends one small message and saves one draft through MailService, then inspects the server store.
 * A sent message must appear once in the outbox with the one recipient, leave a copy in the
 * sender's sent folder and reach the recipient's inbox. A draft must be stored in drafts under the
 * id that the returned status carries.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.enums.EmailSendingStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ComposeServiceTest : MailServiceAppTest() {

    private fun newEmail() = Email().apply {
        subject = "Porada"
        content = "<p>Zítra v 9.</p>"
        to.add(Contact().apply { emailAddress = EVA })
    }

    @Test
    fun sendingDeliversAndKeepsACopyInSent() {
        val account = signIn()

        val status = service.sendEmail(newEmail(), account, null, null).blockingGet()

        assertTrue(status is EmailSendingStatus.Success)
        val out = server.store().outbox().single()
        assertEquals(listOf(EVA), out.recipients)
        // The outbox entry's sentCopyId names the copy kept in the sender's own mailbox.
        assertEquals("sent", server.store().message(SEEDED_EMAIL, out.sentCopyId).folderId)
        assertTrue(server.store().messages(EVA, "inbox").any { it.subject == "Porada" })
    }

    @Test
    fun aDraftIsSavedInDrafts() {
        val account = signIn()

        // The cast fails the test with a ClassCastException when the status is anything but
        // Success, before newID is read.
        val status = service.saveDraft(newEmail(), account, null, null).blockingGet() as EmailSendingStatus.Success

        val draft = server.store().message(SEEDED_EMAIL, status.newID)
        assertEquals("drafts", draft.folderId)
        assertEquals("Porada", draft.subject)
    }

    companion object {
        const val EVA = "eva.svobodova@mail-portal.example"
    }
}
