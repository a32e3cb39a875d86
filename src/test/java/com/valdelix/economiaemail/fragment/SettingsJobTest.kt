package com.valdelix.economiaemail.fragment

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class SettingsJobTest : AppTest() {

    @Test
    fun settingsAndTheSyncIntervalAreSavedToTheAccount() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val autoSignature = Account.getActiveAccount()!!.autoSignature
        val contentLoadingAllowed = Account.getActiveAccount()!!.contentLoadingAllowed

        activity.findViewById<View>(R.id.inboxSettingsHeader)!!.performClick()
        waitUntil("settings") { activity.shown is SettingsFragment }
        activity.shown!!.requireView().findViewById<View>(R.id.syncWrapper)!!.performClick()
        waitUntil("sync settings") { activity.shown is SynchronizationSettingsFragment }
        var screen = activity.shown!!.requireView()
        screen.findViewById<View>(R.id.min30)!!.performClick()
        screen.findViewById<View>(R.id.saveBtn)!!.performClick()
        waitUntil("back to settings") { activity.shown is SettingsFragment }
        assertEquals(30, Account.getActiveAccount()!!.syncPeriod)
        val work = WorkManager.getInstance(activity).getWorkInfosByTag("periodicSync_$SEEDED_EMAIL").get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
        assertEquals(1, work.size)
        assertEquals(TimeUnit.MINUTES.toMillis(30), work[0].periodicityInfo!!.repeatIntervalMillis)
        assertTrue(work[0].tags.contains("com.valdelix.economiaemail.worker.GetNewMessages"))

        screen = activity.shown!!.requireView()
        screen.findViewById<TextView>(R.id.inboxNameEdt)!!.text = "Jan Novák"
        screen.findViewById<TextView>(R.id.signEdt)!!.text = "S pozdravem\nJan"
        val autoSign = screen.findViewById<CompoundButton>(R.id.autoSignSw)!!
        val remote = screen.findViewById<CompoundButton>(R.id.contentLoadSw)!!
        autoSign.performClick()
        remote.performClick()
        screen.findViewById<View>(R.id.neverDownload)!!.performClick()
        screen.findViewById<View>(R.id.saveBtn)!!.performClick()

        waitUntil("inbox again") { activity.shown is FolderDetailFragment }
        val account = Account.getActiveAccount()!!
        assertEquals("Jan Novák", account.personal)
        assertEquals("S pozdravem\nJan", account.signature)
        assertEquals(!autoSignature, account.autoSignature)
        assertEquals(!contentLoadingAllowed, account.contentLoadingAllowed)
        assertEquals(2, account.attachamentDownloadType)
        assertEquals("Jan Novák", activity.findViewById<TextView>(R.id.navigationHeaderEmailText)!!.text.toString())
    }

    @Test
    fun syncSettingsSavedWithoutAnAccountGoBack() {
        val activity = startApp()
        waitUntil("login screen") { activity.shown is LoginFragment }
        activity.viewFragment(SynchronizationSettingsFragment(), true)
        waitUntil("sync settings") { activity.shown?.view != null && activity.shown is SynchronizationSettingsFragment }
        activity.shown!!.requireView().findViewById<View>(R.id.saveBtn)!!.performClick()
        waitUntil("back to login") { activity.shown is LoginFragment }
    }
}
