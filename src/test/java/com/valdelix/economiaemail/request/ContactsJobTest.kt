package com.valdelix.economiaemail.request

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.iface.IOnContactsCallback
import com.valdelix.economiaemail.request.api.ContactApiRequest
import com.valdelix.economiaemail.service.MailService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.MailStore

class ContactsJobTest : AppTest() {

    /** The phone's address book with one contact. */
    class PhoneContacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Data.DATA1)).apply {
                addRow(arrayOf("Karel Vesely", "karel.vesely@example.cz"))
                addRow(arrayOf("No Address", null))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }


    @Test
    fun phoneContactsAreImportedAndLookupFindsThemBesideTheServersContacts() {
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        waitUntil("phone contact") { Contact.getContact("karel.vesely@example.cz") != null }
        waitUntil("server contacts") { Contact.getContact("petra.dvorakova@example.com") != null }

        val account = Account.getActiveAccount()!!
        assertEquals(listOf("karel.vesely@example.cz"), search(account, "karel"))
        assertTrue("petra.dvorakova@example.com" in search(account, "dvor")!!)
    }

    @Test
    fun accountDataIsFetchedAtMostOnceADay() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        waitUntil("account data") { Contact.getContact("petra.dvorakova@example.com") != null }
        server.store().account(SEEDED_EMAIL).contacts.add(MailStore.Contact("nova@example.com", "Nova Kolegyne"))
        // Saving the first login's settings may write back an account copy read before the refresh,
        // so the test sets the refresh time itself.
        val account = Account.getActiveAccount()!!.apply { lastContactsRefreshTime = System.currentTimeMillis() }
        account.save()

        val contactCalls = server.store().requests().count { it.contains("/contact") }
        ContactApiRequest(account, activity).start()
        assertEquals(contactCalls, server.store().requests().count { it.contains("/contact") })
        assertNull(Contact.getContact("nova@example.com"))

        account.lastContactsRefreshTime -= MailService.ONE_DAY
        account.save()
        ContactApiRequest(account, activity).start()
        waitUntil("next day's contacts") { Contact.getContact("nova@example.com") != null }
        waitUntil("refresh time") { Account.getActiveAccount()!!.lastContactsRefreshTime > System.currentTimeMillis() - 60_000 }
    }

    private fun search(account: Account, query: String): List<String?>? {
        var found: List<String?>? = null
        DbContactSearchRequest(object : IOnContactsCallback {
            override fun onContactsLoaded(contacts: List<Contact>) {
                found = contacts.map { it.emailAddress }
            }
        }, account, query).start()
        waitUntil("search $query") { found != null }
        return found
    }
}
