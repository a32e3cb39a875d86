/*
 * Exercises the login side of MailService against the server. A wrong password must end in an HTTP
 * 401 that flags the account and leaves it without an API token. A token the server has expired
 * must be replaced by a new login while a labels call still succeeds. The local folder tree must
 * follow the server's, including the removal of a subfolder, while InboxFolder.toSend still gives
 * a folder.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class LoginServiceTest : MailServiceAppTest() {

    @Test
    fun aWrongPasswordIsRefusedAndMarksTheAccount() {
        startApp()
        // Built without signIn and never saved, so the failure is checked only on this object.
        val account = Account(SEEDED_EMAIL, "wrong", null).apply { isActive = true }

        val error = assertThrows(HttpException::class.java) { service.loginUser(account).blockingAwait() }

        assertEquals(401, error.code())
        assertTrue(account.isAuthFailed)
        assertNull(account.apiToken)
    }

    @Test
    fun aRefusedTokenIsRenewedByLoggingInAgain() {
        val account = signIn()
        val oldToken = account.apiToken
        // After this the old token is refused, yet the labels call below must still return the
        // server's list.
        server.store().expireTokens(SEEDED_EMAIL)

        val labels = service.getLabels(account).blockingGet()!!

        assertEquals(server.store().account(SEEDED_EMAIL).labels.map { it.name }, labels.map { it.name })
        // A token different from the old one shows that a new login took place during the labels
        // call.
        assertNotEquals(oldToken, account.apiToken)
        assertFalse(account.isAuthFailed)
    }

    @Test
    fun foldersFollowTheServerTree() {
        val account = signIn()

        val projects = folder(account, "work-projects")
        assertEquals("work", projects.parentFolder?.serverID)
        assertTrue(projects.isSubfolder)
        assertNotNull(InboxFolder.toSend(account))

        // The subfolder is removed on the server only; its local row remains until getFolders runs
        // again.
        synchronized(server.store()) { server.store().account(SEEDED_EMAIL).folders.removeIf { it.id == "work-projects" } }
        // blockingLast waits for the last emission, which the assertions treat as the final folder
        // list.
        val folders = service.getFolders(account).blockingLast()

        assertNull(folders.find { it.serverID == "work-projects" })
        assertNull(InboxFolder.getServerFoldersByOrder(account).find { it.serverID == "work-projects" })
        assertNotNull(InboxFolder.toSend(account))
    }
}
