package com.valdelix.economiaemail.worker

import android.app.Notification
import android.app.NotificationManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.coroutines.EmptyCoroutineContext

class NewMailJobTest : AppTest() {

    @Test
    fun newMailArrivesInTheBackgroundReloadsTheOpenListAndNotifies() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        // The list of the inbox shown now: the login flow may show the inbox afresh.
        val list = { activity.shown?.view?.findViewById<RecyclerView>(R.id.recycler) }
        waitUntil("messages") { (list()?.adapter?.itemCount ?: 0) > 0 }
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        runWorker(activity)
        manager.cancelAll()

        // Mail received after that run, in a later second than the run (the server keeps seconds).
        // An account without folders, whose refresh fails, doesn't stop this account's.
        Account("other@mail-portal.example", "secret", null).save()
        Thread.sleep(1100)
        val sent = server.store().deliver(SEEDED_EMAIL, "Petr Dvorak <petr.dvorak@mail-portal.example>",
            "Schuzka zitra", "Uvidime se v deset.")
        runWorker(activity)

        waitUntil("reloaded list") { list()?.let { rowTexts(it, R.id.subjectTxt).contains(sent.subject) } == true }
        val shown = shadowOf(manager).allNotifications
        val single = shown.filter { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals(shown.toString(), 1, single.size)
        assertEquals("Petr Dvorak", single[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(sent.subject, single[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(shown.any { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 && it.group == SEEDED_EMAIL })
    }

    /** Runs the periodic work once, as WorkManager would, and waits for its result. */
    private fun runWorker(activity: MainActivity) {
        // The worker reads none of the executors and updaters, which WorkManager would fill in.
        val parameters = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
            emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
            EmptyCoroutineContext, null, null, null, null) as WorkerParameters
        var result: ListenableWorker.Result? = null
        GetNewMessages(activity.applicationContext, parameters).createWork().subscribe { r -> result = r }
        waitUntil("work result") { result != null }
        assertEquals(ListenableWorker.Result.success(), result)
    }
}
