package com.valdelix.economiaemail.util

import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.model.exception.InternalLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import timber.log.Timber

class RemoteLogJobTest : AppTest() {

    @Test
    fun anInternalLogReachesTheAppLogOfItsAccount() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }

        Timber.w(InternalLog(Event.FILE_SAVING_ERROR, "Attachment path is null", Account.getActiveAccount()))

        waitUntil("app log") { server.store().appLogs().any { it.event["event"].asString == Event.FILE_SAVING_ERROR } }
        val entry = server.store().appLogs().first { it.event["event"].asString == Event.FILE_SAVING_ERROR }
        assertEquals(SEEDED_EMAIL, entry.email)
        assertEquals("Attachment path is null", entry.event["detail"].asString)
    }

}
