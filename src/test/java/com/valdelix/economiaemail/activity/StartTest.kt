/*
 * End-to-end tests of the app's start against the stub server. With no account the app opens the
 * login screen; a good login shows the inbox with the newest seeded message and the drawer's
 * folders and labels; a wrong password shows the login snackbar. A scrolled drawer must show each
 * recycled row's own texts. The tests wait by running the main looper through AppTest's helpers.
 */
package com.valdelix.economiaemail.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.LoginFragment
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.layOut
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.fragment.folder.openFromDrawer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startsOnTheLoginScreenWithoutAnAccount() {
        val activity = startApp()

        waitUntil("login screen") { activity.shown is LoginFragment }
        // Reaching the login screen stores no account.
        assertNull(Account.getActiveAccount())
    }

    @Test
    fun loggingInShowsTheInboxAndTheDrawer() {
        val activity = logIn()

        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val list = activity.messageList()
        waitUntil("messages") { (list.adapter?.itemCount ?: 0) > 0 }
        // rowTexts checks only the rows that a 20000 px layout holds, so the newest message by
        // recvTime must be among them.
        val newest = server.store().messages(SEEDED_EMAIL, "inbox").maxByOrNull { it.recvTime }!!
        assertTrue(rowTexts(list, R.id.subjectTxt).contains(newest.subject))

        val drawer = activity.findViewById<RecyclerView>(R.id.foldersView)!!
        val rows = rowTexts(drawer, R.id.item)
        assertTrue(rows.toString(), rows.containsAll(listOf("Inbox", "Sent")))
        // Every label the stub account has must appear as a drawer row under its name.
        assertTrue(rows.toString(), server.store().account(SEEDED_EMAIL).labels.all { it.name in rows })
    }

    @Test
    fun aWrongPasswordShowsTheLoginError() {
        val activity = startApp()
        enterLogin(activity, SEEDED_EMAIL, "wrong")

        waitUntil("login error") { snackbarText(activity) == activity.getString(R.string.warning_login_failed) }
        // The failed login must leave no active account.
        assertNull(Account.getActiveAccount())
    }

    @Test
    fun theScrolledDrawerShowsEachRowsOwnTextsAndGoToInboxOpensTheInbox() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val drawer = activity.findViewById<RecyclerView>(R.id.foldersView)!!
        waitUntil("labels in the drawer") { rowTexts(drawer, R.id.item).contains("Cestování") }

        // A drawer a few rows high, scrolled to its end, reuses the rows that leave at the top for those coming in below.
        val shown = mutableMapOf<String, String>()
        repeat(40) {
            // Each pass lays the drawer out 150 px tall and scrolls it 40 px. The 40 passes move
            // through up to 1600 px of rows, which forces rows to be reused.
            drawer.layOut(150).scrollBy(0, 40)
            for (row in (0 until drawer.childCount).map { drawer.getChildAt(it) }) {
                fun text(id: Int) = row.findViewById<TextView>(id)!!.let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
                // Keys join the subtitle and the name; values join the unread and total counts. A
                // hidden view counts as "", so a recycled row that kept an old visible count shows
                // up as a non-empty value.
                shown[text(R.id.subTitle) + text(R.id.item)] = text(R.id.msgUnreadCount) + text(R.id.msgCount)
            }
        }
        assertTrue(shown.toString(), "Labels" in shown && "Cestování" in shown)
        // Only the inbox has counts; the Unread row's own count comes when its request ends.
        assertEquals(shown.toString(), setOf("Inbox"), shown.filterValues { it.isNotEmpty() }.keys - "Unread")

        // The empty folder's button goes back to the inbox, not to the first row of the drawer.
        server.store().messages(SEEDED_EMAIL, "work-projects").forEach { it.folderId = "work" }
        // Moving the Projects messages to another folder above leaves Projects empty, so opening
        // it shows noMessagesWrapper.
        activity.openFromDrawer("Projects")
        waitUntil("empty folder") { activity.title == "Projects" && activity.shown?.view?.findViewById<View>(R.id.noMessagesWrapper)?.visibility == View.VISIBLE }
        activity.shown!!.requireView().findViewById<View>(R.id.folderRedirectBtn)!!.performClick()
        // Checking isResumed makes sure the inbox fragment is on screen, not only that the title
        // has changed.
        waitUntil("inbox again") { activity.title == "Inbox" && activity.shown?.isResumed == true }
    }
}
