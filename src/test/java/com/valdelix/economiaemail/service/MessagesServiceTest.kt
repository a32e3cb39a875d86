/*
 * Checks MailService's message reads against the server store. A page must hold the 20 newest
 * inbox messages by receive time, and a reload must drop a message deleted on the server. A search
 * must match a word that occurs only in a message body. A message detail must bring attachment and
 * inline files whose contents equal the server's.
 */
package com.valdelix.economiaemail.service

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessagesServiceTest : MailServiceAppTest() {

    @Test
    fun aPageIsStoredAndMessagesGoneFromTheServerAreDropped() {
        val account = signIn()
        val inbox = folder(account, "inbox")

        val page = loadPage(inbox)

        val newest = server.store().messages(SEEDED_EMAIL, "inbox").sortedByDescending { it.recvTime }.map { it.id }
        // The page order must be newest first: with the server's ids sorted as n0, n1 and so on,
        // the page is n0 to n19.
        assertEquals(newest.take(20), page.map { it.msgId })
        val gone = newest.first()
        synchronized(server.store()) { server.store().account(SEEDED_EMAIL).messages.remove(gone) }
        service.getMessages(inbox, 0, 20, null).blockingLast()
        waitUntil("stale message dropped") { inbox.emails().none { it.msgId == gone } }
        // Once n0 is removed, the 20 newest reach one further, so n20 (newest[20]) must now be
        // stored locally; this needs at least 21 inbox messages on the server.
        assertTrue(inbox.emails().any { it.msgId == newest[20] })
    }

    @Test
    fun searchFindsMessagesByTheirBody() {
        val account = signIn()

        // The query is not a substring of the expected subject, so only a match in the body can
        // find that message.
        val found = service.searchMessages("babičce", folder(account, "inbox"), 0, 20).blockingGet()

        assertEquals(listOf("Víkend u babičky"), found.map { it.subject })
        assertTrue(found.all { it.id != null })
    }

    @Test
    fun theDetailBringsAttachmentsAndInlineData() {
        val account = signIn()
        val page = loadPage(folder(account, "inbox"))

        val withFiles = page.first { it.subject == "Zpráva z porady" }
        val detail = service.getMessageDetail(withFiles.id!!, account, true).blockingLast()
        assertEquals(listOf("zapis.txt", "tabule.png"), detail.attachments.map { it.name })
        // The attachment is read back from the local path the detail reports, so the file must
        // already be written when blockingLast returns.
        assertEquals("Zápis z porady\n1. Rozpočet\n2. Termíny\n", File(detail.attachments[0].path!!).readText())

        val news = page.first { it.subject == "Jarní novinky" }
        val inline = service.getMessageDetail(news.id!!, account, false).blockingLast().inlineData.single()
        // Compares bytes with the server's one inline part; single fails unless both sides hold
        // exactly one.
        assertArrayEquals(server.store().message(SEEDED_EMAIL, news.msgId).inline.single().data, File(inline.path!!).readBytes())
    }
}
