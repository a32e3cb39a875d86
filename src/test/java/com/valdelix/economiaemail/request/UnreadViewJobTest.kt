package com.valdelix.economiaemail.request

import android.os.Looper
import android.view.View
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.UnseenFolderFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.fragment.folder.pullToRefresh
import com.valdelix.economiaemail.fragment.folder.row
import com.valdelix.economiaemail.fragment.folder.tapMenu
import com.valdelix.economiaemail.iface.IOnRequestProgressListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The unread view: its list from the database, its actions over IMAP against the stub server. */
class UnreadViewJobTest : AppTest() {

    @Test
    fun theUnreadViewListsTheUnseenMailOfTheDatabase() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val inbox = activity.messageList()
        waitUntil("messages") { (inbox.adapter?.itemCount ?: 0) > 0 }

        tapDrawer(activity, activity.getString(R.string.unread_folder))

        waitUntil("unread view") { activity.shown is UnseenFolderFragment }
        val list = activity.messageList()
        val expected = server.store().messages(SEEDED_EMAIL, "inbox").filter { !it.seen }.map { it.subject }
        waitUntil("unseen messages") { rowTexts(list, R.id.subjectTxt) == expected }

        // Marking one read goes over IMAP and takes it out of the view.
        val read = expected.first()
        list.row(R.id.subjectTxt, read).findViewById<View>(R.id.itemWrapper)!!.performLongClick()
        activity.tapMenu(R.id.markAsRead)
        waitUntil("seen over IMAP") {
            server.store().messages(SEEDED_EMAIL, "inbox").single { it.subject == read }.seen && read !in rowTexts(list, R.id.subjectTxt)
        }

        // Mail marked unread on the server again comes back on a pull to refresh.
        server.store().messages(SEEDED_EMAIL, "inbox").single { it.subject == read }.seen = false
        activity.pullToRefresh()
        waitUntil("unread again") { read in rowTexts(list, R.id.subjectTxt) }

    }

    @Test
    fun markingOverImapSkipsMailGoneFromTheServerAndSpamReportsOnce() {
        logInToInbox()
        val unseen = server.store().messages(SEEDED_EMAIL, "inbox").filter { !it.seen }.mapNotNull { Email.getEmail(it.id) }
        val (gone, kept, spam) = unseen
        synchronized(server.store()) { server.store().account(SEEDED_EMAIL).messages.remove(gone.msgId) }
        val heard = mutableListOf<String>()
        val listener = object : IOnRequestProgressListener {
            override fun onRequestStart() { heard += "start" }
            override fun onRequestSuccess() { heard += "success" }
            override fun onRequestFailed() { heard += "failed" }
            override fun onRequestEnd() { heard += "end" }
        }

        // An email already gone from the server is skipped, and the next one is still marked.
        PolyfolderMsgsRequest(PolyfolderMsgsRequest.ActionType.MARK_READ, arrayListOf(gone, kept), null, listener).start()
        waitUntil("marking reported") { "end" in heard || "failed" in heard }
        assertEquals(listOf("start", "success", "end"), heard)
        assertTrue(server.store().message(SEEDED_EMAIL, kept.msgId).seen)

        // Spam is marked read and then moved to Junk, and the listener hears one outcome.
        heard.clear()
        PolyfolderMsgsRequest(PolyfolderMsgsRequest.ActionType.SPAM, arrayListOf(spam), null, listener).start()
        waitUntil("spam reported") { "end" in heard || "failed" in heard }
        waitForBackgroundWork()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "success", "end"), heard)
        assertTrue(server.store().message(SEEDED_EMAIL, spam.msgId).let { it.folderId == "junk" && it.seen })
    }
}
