/*
 * Exercises the ActiveAndroid models against Robolectric's SQLite. Each test registers the eleven
 * model classes in setUp and builds accounts, folders and emails with small helpers. It then reads
 * them back through the models' static queries and DatabaseService. The account and folder helpers
 * save what they build, but email() leaves saving to the caller, so a test can add recipients,
 * labels or attachments first and store them with saveWithRelationships. The tests check ordering,
 * unique-key replacement, cascading deletes, system folder lookups, contact equality, inline image
 * embedding, label deletion and saving to a known address.
 */
package com.valdelix.economiaemail.db

import android.app.Application
import com.activeandroid.ActiveAndroid
import com.valdelix.economiaemail.service.DatabaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The app's models on Robolectric's SQLite, through the ActiveAndroid stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {

    /**
     * Registers every model class the tests touch with ActiveAndroid before each test, ahead of
     * any save or query.
     */
    @Before
    fun setUp() {
        ActiveAndroid.initialize(
            RuntimeEnvironment.getApplication(),
            Account::class.java, Alias::class.java, Attachment::class.java, Contact::class.java,
            ContactEmail::class.java, ContactInbox::class.java, Email::class.java, EmailLabel::class.java,
            InboxFolder::class.java, InlineData::class.java, Label::class.java
        )
    }

    /**
     * Saves an account with a fixed password and name. Active defaults to true, so a test that
     * adds a second account passes active = false, and lookups without an account, such as
     * InboxFolder.inbox(), then resolve to the first account.
     */
    private fun account(address: String, active: Boolean = true) =
        Account(address, "secret", "Name").apply {
            isActive = active
            save()
        }

    /**
     * Saves a folder whose serverID is its system tag, or its name when the tag is null. Order
     * becomes menuOrder, which getByOrder sorts by.
     */
    private fun folder(acc: Account, name: String, system: String?, parent: InboxFolder?, order: Int?) =
        InboxFolder(name, system, acc, parent, false).apply {
            serverID = system ?: name
            menuOrder = order
            save()
        }

    /**
     * Saves the account's root folder under MAIN_FOLDER_ID with no parent and no menu order. The
     * other folders take it as parent, and the first test expects getByOrder to leave it out.
     */
    private fun mainFolder(acc: Account) =
        InboxFolder(InboxFolder.MAIN_FOLDER_ID, null, acc, null, false).apply {
            serverID = InboxFolder.MAIN_FOLDER_ID
            save()
        }

    /**
     * Builds an unsaved, by default unseen, email. Its msgId is what emailServerIDs lists and what
     * getEmail finds by number, and its time is the received date that date sorting uses.
     */
    private fun email(acc: Account, folder: InboxFolder, msgId: String, time: Long, seen: Boolean = false) =
        Email().apply {
            this.msgId = msgId
            account = acc
            this.folder = folder
            receivedDate = time
            subject = "Subject $msgId"
            this.seen = seen
        }

    @Test
    fun accountWithFoldersAndEmailsReadsBackInOrder() {
        val acc = account("anna@example.com")
        val main = mainFolder(acc)
        val trash = folder(acc, "Trash", "trash", main, 2)
        val inbox = folder(acc, "Inbox", "inbox", main, 0)
        // A subfolder of Inbox with order 1, so it sorts between Inbox (0) and Trash (2). Its
        // fullName joins the parent's name and its own with a slash.
        val sub = InboxFolder("Reports", null, acc, inbox, true).apply { menuOrder = 1; save() }

        email(acc, inbox, "1", 1000).save()
        email(acc, inbox, "3", 3000, seen = true).save()
        // Only this email carries recipients, an attachment and a label, and saveWithRelationships
        // stores them; the getEmail lookup below proves they come back.
        email(acc, inbox, "2", 2000).apply {
            to.add(Contact().apply { emailAddress = "bob@example.com" })
            cc.add(Contact().apply { emailAddress = "cecil@example.com" })
            attachments.add(Attachment().apply { name = "a.txt"; path = "/files/a.txt" })
            labels.add(Label().apply { serverID = "7"; name = "Work"; account = acc })
            saveWithRelationships()
        }
        // An email in Trash, kept out of the inbox's lists and out of the unread count at the end.
        email(acc, trash, "9", 9000).save()

        val stored = Account.getInbox("anna@example.com")!!
        assertEquals(acc, stored)
        // Four folders: main, Inbox, Reports and Trash. getByOrder drops the main folder and sorts
        // the rest by menuOrder 0, 1, 2.
        assertEquals(4, stored.folders().size)
        assertEquals(listOf("Inbox", "Reports", "Trash"), InboxFolder.getByOrder(stored).map { it.name })
        assertEquals("Inbox/Reports", sub.fullName)
        assertEquals(inbox, InboxFolder.folder("Inbox/Reports")!!.parentFolder)

        // Newest first by received date: 3000, 2000, 1000.
        assertEquals(listOf("3", "2", "1"), inbox.emailsDateSort().map { it.msgId })
        // With the bound 2500 and a limit of 5, only the emails received before 2500 remain: 2000,
        // then 1000.
        assertEquals(listOf("2", "1"), inbox.emailsDateSortWithLimit(2500, 5).map { it.msgId })
        assertTrue(inbox.hasOlderThan(1000))
        assertEquals(listOf("3", "2", "1"), inbox.emailServerIDs)

        // Reloads email "2" from the inbox so its relations are read from the database, not from
        // the objects built above.
        val loaded = Email.getEmail(inbox.id!!, 2)!!
        assertEquals(listOf("bob@example.com"), loaded.to.map { it.emailAddress })
        assertEquals(listOf("cecil@example.com"), loaded.cc.map { it.emailAddress })
        assertEquals(listOf("a.txt"), loaded.attachments.map { it.name })
        assertEquals(listOf("Work"), loaded.labels.map { it.name })
        assertEquals(inbox, loaded.folder)
        // With no folder and the label server id "7", only the labelled email comes back.
        assertEquals(listOf("2"), Email.getEmails(null, 0, 10, "7").map { it.msgId })

        // Unseen outside the trash: "1" and "2".
        assertEquals(2, Email.getAllForUnreadFolder(stored).size)
        // A fresh, unsaved Unread folder computes its count with updateUnread. That count matches
        // the two unseen emails that getAllForUnreadFolder finds.
        assertEquals(2, InboxFolder("Unread", null, stored, null, false).apply { updateUnread() }.unseenCount)
    }

    @Test
    fun uniqueConflictReplacesTheStoredRow() {
        account("anna@example.com")
        // Same address again with a new password: the save replaces the stored row, so there is
        // still one account and it has the new password.
        Account("anna@example.com", "new password", null).save()
        assertEquals(listOf("new password"), Account.getAccounts()!!.map { it.password })

        // The replacing row is the one getActiveAccount returns, so the folder and emails below
        // hang off it.
        val acc = Account.getActiveAccount()!!
        val inbox = folder(acc, "Inbox", "inbox", mainFolder(acc), 0)
        email(acc, inbox, "1", 1000).save()
        // A second email with msgId "1" in the same folder replaces the first, so only the 2000
        // date is left.
        email(acc, inbox, "1", 2000).save()
        assertEquals(listOf(2000L), inbox.emailsDateSort().map { it.receivedDate })
    }

    @Test
    fun deletingAnAccountOrFolderCascades() {
        val context = RuntimeEnvironment.getApplication()
        val anna = account("anna@example.com")
        val annaInbox = folder(anna, "Inbox", "inbox", mainFolder(anna), 0)
        email(anna, annaInbox, "1", 1000).save()
        val bob = account("bob@example.com", active = false)
        val bobInbox = folder(bob, "Inbox", "inbox", mainFolder(bob), 0)
        val bobMail = email(bob, bobInbox, "2", 2000).apply { save() }
        // bobInbox.parentFolder is the second account's main folder, so Trash is a sibling of
        // Inbox.
        val bobTrash = folder(bob, "Trash", "trash", bobInbox.parentFolder, 1)
        email(bob, bobTrash, "3", 3000).save()

        // Deleting Trash removes only that folder. Inbox keeps its message, which is checked at
        // the end.
        bobTrash.deleteSelf(context)
        assertEquals(listOf("Inbox"), InboxFolder.getByOrder(bob).map { it.name })

        // Deleting the first account takes its folders and emails with it, and the other account's
        // rows stay.
        anna.deleteSelf(context)
        assertEquals(listOf("bob@example.com"), Account.getAccounts()!!.map { it.email })
        assertEquals(listOf(bob), InboxFolder.all.map { it.account }.distinct())
        // annaInbox.id is still held by the in-memory object after its row is gone, so the lookup
        // can run and find nothing.
        assertNull(Email.getEmail(annaInbox.id!!, 1))
        assertEquals(bobMail, Email.getEmail(bobInbox.id!!, 2))
    }

    @Test
    fun systemFolderLookups() {
        val anna = account("anna@example.com")
        val main = mainFolder(anna)
        val inbox = folder(anna, "Inbox", "inbox", main, 0)
        val drafts = folder(anna, "Drafts", "drafts", main, 1)
        val toSend = folder(anna, "Outbox", "to_send", main, 2)
        val trash = folder(anna, "Trash", "trash", main, 3)
        val spam = folder(anna, "Spam", "spam", main, 4)
        // A second, inactive account with its own inbox. Lookups without an account must still
        // pick the active account's folders.
        val bob = account("bob@example.com", active = false)
        val bobInbox = folder(bob, "Inbox", "inbox", mainFolder(bob), 0)

        assertEquals(inbox, InboxFolder.inbox())
        assertEquals(trash, InboxFolder.trash())
        assertEquals(spam, InboxFolder.spam())
        assertEquals(drafts, InboxFolder.drafts(anna))
        assertEquals(toSend, InboxFolder.toSend(anna))
        // spamTrash returns the spam folder here, even though a trash folder exists too.
        assertEquals(spam, InboxFolder.spamTrash(anna))
        assertEquals(bobInbox, InboxFolder.getIncomingForAccount(bob))
        // The second account has no trash, so the lookup gives null instead of another account's
        // trash.
        assertNull(InboxFolder.trash(bob))
        assertEquals(main, InboxFolder.getMainForAccount(anna))
        assertEquals(inbox, InboxFolder.folder("Inbox"))
        assertEquals(bobInbox, InboxFolder.folder("Inbox", bob))
        assertTrue(toSend.isToSend && drafts.isDrafts && trash.isTrash && spam.isJunk && inbox.isDefault)

        // Server folders in menu order leave out the main folder and the to_send folder.
        assertEquals(listOf(inbox, drafts, trash, spam), InboxFolder.getServerFoldersByOrder(anna))
        // Every folder but Inbox, Outbox included, is ignored for unread, and Inbox alone feeds
        // the Unread folder.
        assertEquals(listOf(drafts, toSend, trash, spam), InboxFolder.getFolderIgnoredByUnread(anna))
        assertEquals(listOf(inbox), InboxFolder.getFoldersForUnreadFolder(anna))
    }

    @Test
    fun equalContactsHashAlike() {
        // Two separate Contact objects with the same address and name collapse to one entry in a
        // set, so equals and hashCode agree on them.
        val contacts = List(2) { Contact().apply { emailAddress = "bob@example.com"; personal = "Bob" } }
        assertEquals(1, contacts.toSet().size)
    }

    @Test
    fun inlineImagesOnOneLineEachGetTheirOwnData() {
        val url = "https://mailapi.centrum.cz/message/5/inline?part="
        val email = Email().apply {
            // The content names part 2 before part 1 while inlineData lists 1 before 2, so each
            // img has to be matched by its part number, not by position.
            content = "<p><img src=\"${url}2\"> and <img src=\"${url}1\"></p>"
            inlineData = listOf("1", "2").map { part ->
                val file = File(RuntimeEnvironment.getApplication().filesDir, part).apply { writeText(part) }
                InlineData().apply { serverID = part; type = "image/png"; path = file.path }
            }.toMutableList()
            // processContent writes processedContent, replacing each img src with a data URI built
            // from the matching file's type and contents.
            processContent()
        }
        // "2" and "1" in base64.
        assertTrue(email.processedContent!!.contains(
            "<p><img src=\"data:image/png;base64, Mg==\n\"> and <img src=\"data:image/png;base64, MQ==\n\"></p>"))
    }

    @Test
    fun deletingLabelsKeepsTheOtherLabels() {
        val anna = account("anna@example.com")
        val work = Label().apply { serverID = "1"; name = "Work"; account = anna; save() }
        Label().apply { serverID = "2"; name = "Home"; account = anna; save() }
        val bob = account("bob@example.com", active = false)
        Label().apply { serverID = "3"; name = "Trips"; account = bob; save() }

        // Deleting one label through DatabaseService must leave the account's other label and the
        // other account's label.
        DatabaseService(RuntimeEnvironment.getApplication()).deleteLabels(listOf(work))

        assertEquals(listOf("Home"), Label.getAllForAccount(anna).map { it.name })
        assertEquals(listOf("Trips"), Label.getAllForAccount(bob).map { it.name })
    }

    @Test
    fun savingAnEmailToAKnownAddressKeepsTheMailFromIt() {
        val acc = account("anna@example.com")
        val inbox = folder(acc, "Inbox", "inbox", mainFolder(acc), 0)
        val bob = Contact().apply { emailAddress = "bob@example.com"; save() }
        email(acc, inbox, "1", 1000).apply { sender = bob; save() }

        // A new message to bob, as a mailto link makes it: a new Contact for the stored address.
        DatabaseService(RuntimeEnvironment.getApplication()).saveEmailSync(listOf(email(acc, inbox, "2", 2000).apply {
            to.add(Contact().apply { emailAddress = "bob@example.com" })
        }))

        // Both emails remain. Saving the new one with a fresh Contact for a stored address does
        // not drop the earlier email whose sender is that contact.
        assertEquals(listOf("2", "1"), inbox.emailsDateSort().map { it.msgId })
    }
}
