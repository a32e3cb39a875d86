/*
 * Exercises the message detail's menu actions against the stub server. Reply, reply-all and
 * forward prefill the compose subject; delete moves to trash and then removes for good; spam and
 * not-spam move a message between junk and inbox; mark-as-unread clears the seen flag; and move
 * sends the message to a chosen folder. Each action is fired by handing a fake menu item to the
 * fragment, and its effect is awaited first on the server store and then on the shown screen. The
 * last test removes folders on the server only, so the app's actions fail and must hide the
 * progress view and show the generic error.
 */
package com.valdelix.economiaemail.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.fragment.folder.BaseFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.TrashFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.row
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class MessageActionsJobTest : MessageJobBase() {

    /**
     * Fires a menu action as if it were picked from the toolbar, by passing a RoboMenuItem with
     * that id to the fragment.
     */
    private fun MessageDetailFragment.menu(id: Int) = onOptionsItemSelected(RoboMenuItem(id))

    @Test
    fun replyAndForwardPrefillAndDeleteGoesToTrashThenForGood() {
        val activity = logIn()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Oběd v pátek?" }
        var detail = openMessage(activity, message.subject)

        // Each pair is an action and the subject it must prefill: reply and reply-all both add the
        // "Re: " prefix, and forward adds "Fwd: ".
        for ((action, subject) in listOf(R.id.replyAction to "Re: ${message.subject}",
                R.id.replyAllAction to "Re: ${message.subject}", R.id.forwardAction to "Fwd: ${message.subject}")) {
            detail.menu(action)
            waitUntil("new message") { activity.shown is NewMessageFragment }
            val subjectEdt = activity.shown!!.requireView().findViewById<TextView>(R.id.subjectEdt)!!
            waitUntil("prefilled subject") { subjectEdt.text.toString() == subject }
            // Leaves compose without sending; the wait that follows expects the very same detail
            // instance back.
            activity.supportFragmentManager.popBackStackImmediate()
            waitUntil("back to the message") { activity.shown === detail }
        }

        detail.menu(R.id.deleteMessage)
        // The first delete moves the message to the server's trash folder rather than removing it;
        // the ?. lets a missing message simply fail the check.
        waitUntil("moved to trash on the server") { server.store().message(SEEDED_EMAIL, message.id)?.folderId == "trash" }
        waitUntil("back in the list") { activity.shown is BaseFolderDetailFragment }

        tapDrawer(activity, "Trash")
        waitUntil("trash") { activity.shown is TrashFolderDetailFragment }
        // The message is opened again from trash, where a delete removes it from the server
        // entirely.
        detail = openMessage(activity, message.subject)
        detail.menu(R.id.deleteMessage)
        waitUntil("deleted for good on the server") { server.store().message(SEEDED_EMAIL, message.id) == null }
        waitUntil("back in trash") { activity.shown is TrashFolderDetailFragment }
    }

    @Test
    fun spamNotSpamUnreadAndMove() {
        val activity = logIn()
        // A snapshot of the seeded inbox, used only to pick messages by subject and read their
        // ids.
        val inbox = server.store().messages(SEEDED_EMAIL, "inbox")
        val spam = inbox.first { it.subject == "Výpis z účtu za březen" }
        openMessage(activity, spam.subject).menu(R.id.markSpamMessage)
        waitUntil("in junk on the server") { server.store().message(SEEDED_EMAIL, spam.id).folderId == "junk" }

        waitUntil("back in the list") { activity.shown is BaseFolderDetailFragment }
        tapDrawer(activity, "Junk")
        // renewSpam, used from the junk folder, puts the message back in the inbox.
        openMessage(activity, spam.subject).menu(R.id.renewSpam)
        waitUntil("back in the inbox on the server") { server.store().message(SEEDED_EMAIL, spam.id).folderId == "inbox" }

        waitUntil("back in the list") { activity.shown is BaseFolderDetailFragment }
        tapDrawer(activity, "Inbox")
        val unread = inbox.first { it.subject == "Podklady k projektu" }
        val read = openMessage(activity, unread.subject)
        // Opening an unread message marks it seen on the server, which is the state that
        // markAsUnread then reverses.
        waitUntil("seen on the server") { server.store().message(SEEDED_EMAIL, unread.id).seen }
        read.menu(R.id.markAsUnread)
        waitUntil("unread on the server") { !server.store().message(SEEDED_EMAIL, unread.id).seen }
        waitUntil("back in the list") { activity.shown is BaseFolderDetailFragment }

        val moved = inbox.first { it.subject == "Narozeninová oslava" }
        val detail = openMessage(activity, moved.subject)
        // Move shows a folder sheet inside the detail; its rows arrive later, so the test waits
        // for at least one before tapping.
        detail.menu(R.id.moveMessage)
        val sheet = detail.requireView().findViewById<RecyclerView>(R.id.folderRecyler)!!
        waitUntil("move targets") { (sheet.adapter?.itemCount ?: 0) > 0 }
        sheet.row(R.id.folderName, "Work").performClick()
        // The check matches the folder's id on the server, not the row's display name.
        waitUntil("moved on the server") { server.store().message(SEEDED_EMAIL, moved.id).folderId == "work" }
        waitUntil("back in the list") { activity.shown is BaseFolderDetailFragment }
    }

    @Test
    fun aFailedMoveToTrashOrToAFolderHidesTheProgressAndSaysSo() {
        val activity = logIn()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Narozeninová oslava" }
        val detail = openMessage(activity, message.subject)
        val progress = detail.requireView().findViewById<View>(R.id.progressView)!!
        val error = activity.getString(R.string.simple_error)
        // The server no longer has the trash nor the Work folder the app still lists.
        val account = server.store().account(SEEDED_EMAIL)
        // Removes both folders on the server alone, under the store's lock, so the app still
        // offers them while requests to them fail.
        synchronized(server.store()) { account.folders.removeIf { it.id == "trash" || it.id == "work" } }

        detail.menu(R.id.deleteMessage)
        // A failed action must both show the generic error snackbar and hide the progress view.
        waitUntil("delete failed") { snackbarText(activity) == error && progress.visibility == View.GONE }

        // The first snackbar has gone before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        detail.menu(R.id.moveMessage)
        val sheet = detail.requireView().findViewById<RecyclerView>(R.id.folderRecyler)!!
        waitUntil("move targets") { (sheet.adapter?.itemCount ?: 0) > 0 }
        sheet.row(R.id.folderName, "Work").performClick()
        waitUntil("move failed") { snackbarText(activity) == error && progress.visibility == View.GONE }
        // After the failed move, the message is still in the inbox on the server.
        assertEquals("inbox", server.store().message(SEEDED_EMAIL, message.id).folderId)
    }
}
