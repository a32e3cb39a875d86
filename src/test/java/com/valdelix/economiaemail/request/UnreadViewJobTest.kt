package com.valdelix.economiaemail.request

import android.view.View
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.UnseenFolderFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.fragment.folder.pullToRefresh
import com.valdelix.economiaemail.fragment.folder.row
import com.valdelix.economiaemail.fragment.folder.tapMenu
import org.junit.Test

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
}
