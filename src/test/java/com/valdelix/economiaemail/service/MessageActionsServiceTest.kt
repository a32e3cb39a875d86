/*
 * Checks MailService's message actions against the server store after a page of messages has been
 * loaded. Moving and marking as spam must change a message's folder on the server and locally.
 * Deleting and purging must remove messages from the server and from the local folders. A read
 * flag must be set when the server accepts the call, and rolled back on the object and in the
 * local rows when a password change makes the server refuse it.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageActionsServiceTest : MailServiceAppTest() {

    /**
     * Finds a message in the server's mailbox by msgId; the deletion test expects null once the
     * message is gone there.
     */
    private fun onServer(email: Email) = server.store().message(SEEDED_EMAIL, email.msgId)

    @Test
    fun movingAndMarkingAsSpamChangeTheFolder() {
        val account = signIn()
        // Destructuring needs at least two messages on the first inbox page, or it throws.
        val (first, second) = loadPage(folder(account, "inbox"))
        val work = folder(account, "work")

        service.moveMessages(listOf(first), work, account).blockingAwait()
        service.setSpamStatus(listOf(second), true, account).blockingAwait()

        assertEquals("work", onServer(first).folderId)
        // The server's folder is asserted at once, but the local move is polled rather than
        // asserted immediately.
        waitUntil("moved locally") { work.emails().any { it.msgId == first.msgId } }
        assertEquals("junk", onServer(second).folderId)
    }

    @Test
    fun deletingAndPurgingRemoveMessagesEverywhere() {
        val account = signIn()
        val inbox = folder(account, "inbox")
        val first = loadPage(inbox).first()
        val trash = folder(account, "trash")
        // Loading the trash page first gives the final check local trash rows that purging must
        // clear.
        loadPage(trash)

        service.deleteEmails(listOf(first), account).blockingAwait()
        service.purgeFolder(trash, account).blockingAwait()

        assertNull(onServer(first))
        assertTrue(server.store().messages(SEEDED_EMAIL, "trash").isEmpty())
        waitUntil("deleted locally") { inbox.emails().none { it.msgId == first.msgId } && trash.emails().isEmpty() }
    }

    @Test
    fun readStatusIsSetAndRolledBackWhenTheServerRefuses() {
        val account = signIn()
        val inbox = folder(account, "inbox")
        // Only unread messages are kept, and at least two are needed for the destructuring.
        val (first, second) = loadPage(inbox).filter { !it.seen }

        service.setReadStatus(listOf(first), true, account).blockingAwait()
        assertTrue(onServer(first).seen)

        // With the password changed on the server, the next call with the account's old
        // credentials is expected to fail.
        server.store().setPassword(SEEDED_EMAIL, "changed")
        assertThrows(Exception::class.java) { service.setReadStatus(listOf(second), true, account).blockingAwait() }
        // The flag on the in-memory object must be false again, not only on the server and in the
        // stored row.
        assertFalse(second.seen)
        assertFalse(onServer(second).seen)
        waitUntil("rollback stored") { inbox.emails().first { it.msgId == second.msgId }.seen.not() }
    }
}
