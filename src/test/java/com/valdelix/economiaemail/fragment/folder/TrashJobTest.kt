package com.valdelix.economiaemail.fragment.folder

import android.view.View
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** J15: restoring, deleting for good and emptying the Trash. */
class TrashJobTest : AppTest() {

    @Test
    fun trashRestoresDeletesForeverAndEmpties() {
        server.store().messages(SEEDED_EMAIL, "inbox").take(2).forEach { it.folderId = "trash" }
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val trashed = server.store().messages(SEEDED_EMAIL, "trash").map { it.subject }
        assertEquals(3, trashed.size)
        val (restored, destroyed) = trashed
        val onServer = { subject: String -> server.store().account(SEEDED_EMAIL).messages.values.singleOrNull { it.subject == subject } }

        activity.openFromDrawer("Trash")
        waitUntil("trash list") { activity.shown is TrashFolderDetailFragment && activity.messageList().subjects() == trashed }
        val list = activity.messageList()

        // Restore: the first tap starts the selection, the second moves the selected to the inbox.
        activity.tapMenu(R.id.renewMessages)
        list.row(R.id.subjectTxt, restored).findViewById<View>(R.id.itemWrapper)!!.performClick()
        activity.tapMenu(R.id.renewMessages)
        waitUntil("restored") { onServer(restored)!!.folderId == "inbox" && restored !in list.subjects() }

        // Delete forever, after a confirmation.
        activity.tapMenu(R.id.destroyMessages)
        list.row(R.id.subjectTxt, destroyed).findViewById<View>(R.id.itemWrapper)!!.performClick()
        activity.tapMenu(R.id.destroyMessages)
        confirm()
        waitUntil("destroyed") { onServer(destroyed) == null && destroyed !in list.subjects() }

        // Empty the bin, after a confirmation.
        activity.tapMenu(R.id.emptyBin)
        confirm()
        waitUntil("emptied") { server.store().messages(SEEDED_EMAIL, "trash").isEmpty() && list.subjects().isEmpty() }
    }
}
