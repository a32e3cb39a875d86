/*
 * Calls MailService directly after signIn and checks two account reads. The account data call must
 * write contacts and aliases into the local tables and stamp the contacts refresh time. The
 * settings call must return an address and quota sizes equal to the server's own record of the
 * seeded account.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.db.Contact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountDataServiceTest : MailServiceAppTest() {

    @Test
    fun contactsAndAliasesAreStored() {
        val account = signIn()

        // blockingAwait waits for completion, so the local tables are read only after the call has
        // finished.
        service.getAccountData(account).blockingAwait()

        assertEquals("Petra Dvořáková", Contact.getContact("petra.dvorakova@example.com")?.personal)
        assertEquals(listOf("Jan Novák" to SEEDED_EMAIL, "Honza" to "honza@mail-portal.example"),
            Alias.getForAccount(SEEDED_EMAIL).map { it.name to it.alias })
        assertTrue(account.lastContactsRefreshTime > 0)
    }

    @Test
    fun settingsCarryTheQuota() {
        val account = signIn()

        val settings = service.getSettings(account).blockingGet()

        val onServer = server.store().account(SEEDED_EMAIL)
        assertEquals(SEEDED_EMAIL, settings.address)
        // Both sizes are compared with the values the server store computes, not with fixed
        // numbers.
        assertEquals(onServer.quotaMaxSize, settings.maxSize)
        assertEquals(onServer.usedSize(), settings.usedSize)
    }
}
