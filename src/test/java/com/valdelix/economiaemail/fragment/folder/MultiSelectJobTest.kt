package com.valdelix.economiaemail.fragment.folder

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessagesMovedListener
import com.valdelix.economiaemail.request.api.MoveMessagesRequest
import com.valdelix.economiaemail.view.SwipeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J8: acting on the messages selected in a list. */
class MultiSelectJobTest : AppTest() {

    @Test
    fun selectedMessagesAreMarkedMovedReportedAsSpamAndSwipedToTrash() {
        val activity = logInToInbox()
        val list = activity.messageList()
        val folderTitle = activity.title
        val (first, second, third, fourth) = list.subjects().take(4).map { it!! }
        val onServer = { subject: String -> server.store().account(SEEDED_EMAIL).messages.values.single { it.subject == subject } }

        // A long press starts the selection, taps add to it.
        list.row(R.id.subjectTxt, first).findViewById<android.view.View>(R.id.itemWrapper)!!.performLongClick()
        list.row(R.id.subjectTxt, second).findViewById<android.view.View>(R.id.itemWrapper)!!.performClick()
        assertEquals(activity.getString(R.string.selected, 2), activity.title)
        activity.tapMenu(R.id.markAsRead)
        // The app's answer ends the selection after the server has changed; the next one waits for it.
        waitUntil("seen on the server") { onServer(first).seen && onServer(second).seen && activity.title == folderTitle }
        list.row(R.id.subjectTxt, first).findViewById<android.view.View>(R.id.itemWrapper)!!.performLongClick()
        activity.tapMenu(R.id.markAsUnread)
        waitUntil("unseen on the server") { !onServer(first).seen && activity.title == folderTitle }

        // Move through the folder sheet.
        list.row(R.id.subjectTxt, second).findViewById<android.view.View>(R.id.itemWrapper)!!.performLongClick()
        activity.tapMenu(R.id.moveMessage)
        val sheet = activity.shown!!.requireView().findViewById<RecyclerView>(R.id.folderRecyler)!!
        waitUntil("folder sheet") { (sheet.adapter?.itemCount ?: 0) > 0 }
        sheet.row(R.id.folderName, "Work").performClick()
        waitUntil("moved on the server") { onServer(second).folderId == "work" && second !in list.subjects() }

        // Spam goes to Junk.
        list.row(R.id.subjectTxt, third).findViewById<android.view.View>(R.id.itemWrapper)!!.performLongClick()
        activity.tapMenu(R.id.markSpamMessage)
        waitUntil("spam on the server") { onServer(third).folderId == "junk" && third !in list.subjects() }

        // A swiped row goes to Trash.
        val swiped = list.row(R.id.subjectTxt, fourth).findViewById<SwipeLayout>(R.id.swipeItemLayout)!!
        swiped.onSwiped!!.invoke(swiped, false)
        // The swipe shows the snackbar, and the move's answer shows it again. SnackbarManager holds
        // the queued second one weakly, so a collection may drop it: the first is seen before the
        // answer runs.
        val mainLooper = shadowOf(Looper.getMainLooper())
        while (snackbarText(activity) == null && !mainLooper.isIdle) mainLooper.runOneTask()
        assertEquals(activity.getString(R.string.deleted_message), snackbarText(activity))
        waitUntil("trashed on the server") { onServer(fourth).folderId == "trash" && fourth !in list.subjects() }
        assertFalse(onServer(first).seen)
    }

    @Test
    fun aPausedMoveTellsItsListenerNothing() {
        logInToInbox()
        val email = Email.getEmail(server.store().messages(SEEDED_EMAIL, "inbox").first().id)!!
        val heard = mutableListOf<Any>()
        val request = MoveMessagesRequest(email.account!!, InboxFolder.getByOrder().first { it.name == "Work" }, listOf(email),
            object : IOnMessagesMovedListener {
                override fun onMessagesMoved(data: List<Email>) { heard.add(data) }
                override fun onMessageMovedError(error: Throwable) { heard.add(error) }
            })
        request.start()
        request.pause()
        waitForBackgroundWork()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), heard)
    }

    @Test
    fun spamThatCannotBeReportedStaysListedWithAnError() {
        val activity = logInToInbox()
        val list = activity.messageList()
        val first = list.subjects().first()!!
        list.row(R.id.subjectTxt, first).findViewById<android.view.View>(R.id.itemWrapper)!!.performLongClick()
        server.stop()

        activity.tapMenu(R.id.markSpamMessage)

        waitUntil("error snackbar") { snackbarText(activity) == activity.getString(R.string.simple_error) }
        assertTrue(first in list.subjects())
    }
}
