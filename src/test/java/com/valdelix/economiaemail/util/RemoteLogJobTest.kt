/*
 * Checks which server log an event reaches. A login with a wrong password must land in the login
 * log and leave the app log empty. Once the seeded account is logged in, an InternalLog passed to
 * Timber must land in the app log carrying that account's email and the given detail.
 */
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

/**
 * APILogTree takes its service from the first Koin of the process, so these run in a JVM of their
 * own (see the pom) and in one test.
 */
class RemoteLogJobTest : AppTest() {

    @Test
    fun aLoginErrorReachesTheLoginLogAndAnInternalLogTheAppLogOfItsAccount() {
        enterLogin(startApp(), SEEDED_EMAIL, "Spatne123")
        // Each entry keeps its event as JSON, and the value under the key event names the kind of
        // log.
        waitUntil("login log") { server.store().loginLogs().any { it.event["event"].asString == Event.API_LOGIN_ERROR } }
        // This runs only after the login-log entry has arrived, so a login error also written to
        // the app log would show here.
        assertTrue(server.store().appLogs().isEmpty())

        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        // The active account passed here is what the later email assertion compares against.
        Timber.w(InternalLog(Event.FILE_SAVING_ERROR, "Attachment path is null", Account.getActiveAccount()))

        waitUntil("app log") { server.store().appLogs().any { it.event["event"].asString == Event.FILE_SAVING_ERROR } }
        val entry = server.store().appLogs().first { it.event["event"].asString == Event.FILE_SAVING_ERROR }
        assertEquals(SEEDED_EMAIL, entry.email)
        assertEquals("Attachment path is null", entry.event["detail"].asString)
    }
}
