package com.valdelix.economiaemail.fragment.folder

import android.os.Looper
import android.view.View
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.event.NewMessagesForFolderEvent
import com.valdelix.economiaemail.iface.IOnFoldersLoaded
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.request.GetFoldersByOrderRequest
import com.valdelix.economiaemail.request.GetLabelsRequest
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J6: the message list of a folder or a label. */
class FolderListJobTest : AppTest() {

    @Test
    fun theInboxPagesByTwentyRefreshesAndReloadsOnNewMail() {
        val activity = logInToInbox()
        val list = activity.messageList()
        val inbox = { server.store().messages(SEEDED_EMAIL, "inbox").map { it.subject } }
        assertEquals(25, inbox().size)
        assertEquals(inbox().take(20), list.subjects())

        // Scrolling to the last row loads the next page.
        list.layOut(1920)
        list.scrollToPosition(19)
        list.layOut(1920)
        waitUntil("second page") { list.adapter?.itemCount == 25 }
        assertEquals(inbox(), list.subjects())

        // Pull to refresh shows mail that arrived on the server.
        server.store().deliver(SEEDED_EMAIL, "petra.dvorakova@example.com", "Nová zpráva", "Ahoj")
        activity.pullToRefresh()
        waitUntil("refreshed list") { list.subjects().firstOrNull() == "Nová zpráva" }
        assertEquals(inbox().take(25), list.subjects())

        // New mail reported for the folder reloads the list.
        server.store().deliver(SEEDED_EMAIL, "tomas.kral@example.net", "Ještě jedna", "Tomáš")
        EventBus.getDefault().post(NewMessagesForFolderEvent(InboxFolder.inbox()!!))
        waitUntil("reloaded list") { "Ještě jedna" in list.subjects() }
    }

    @Test
    fun aLabelListsItsMessagesAndAnEmptyFolderSaysSo() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val labelled = server.store().messages(SEEDED_EMAIL, "inbox").filter { "2" in it.labels }.map { it.subject }
        waitUntil("labels in the drawer") { rowTexts(activity.findViewById(R.id.foldersView)!!, R.id.item).contains("Rodina") }
        activity.openFromDrawer("Rodina")
        waitUntil("label list") { activity.title == "Rodina" && activity.messageList().subjects() == labelled }

        server.store().messages(SEEDED_EMAIL, "work-projects").forEach { it.folderId = "work" }
        activity.openFromDrawer("Projects")
        waitUntil("empty folder") { activity.title == "Projects" && activity.shown?.isResumed == true }
        val view = activity.shown!!.requireView()
        waitUntil("empty state") { view.findViewById<View>(R.id.noMessagesWrapper)!!.visibility == View.VISIBLE }
        assertTrue(activity.messageList().subjects().isEmpty())
    }

    @Test
    fun aResumedFolderOrLabelRequestDeliversItsLaterResults() {
        logInToInbox()
        val heardFolders = mutableListOf<List<InboxFolder>>()
        val heardLabels = mutableListOf<List<Label>>()
        val requests = listOf(
            GetFoldersByOrderRequest(object : IOnFoldersLoaded {
                override fun onFolders(folders: ArrayList<InboxFolder>) { heardFolders.add(folders) }
                override fun onError(e: Throwable) {}
            }),
            GetLabelsRequest(object : IOnLabelsLoaded {
                override fun onLabelsLoaded(labels: List<Label>) { heardLabels.add(labels) }
                override fun onError(e: Throwable) {}
            }, Account.getActiveAccount()!!))
        // The results arrive while paused and come on resume; a later start delivers at once.
        requests.forEach { it.start(); it.pause() }
        waitForBackgroundWork()
        shadowOf(Looper.getMainLooper()).idle()
        requests.forEach { it.resume(); it.start() }
        waitUntil("results after resume") { heardFolders.size == 2 && heardLabels.size == 2 }
    }
}
