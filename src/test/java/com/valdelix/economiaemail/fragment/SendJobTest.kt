/*
 * Sends messages through the compose screen against the stub mail server, then checks what the
 * server's outbox and stored copies hold. The tests build on ComposeJobTest: composeFromInbox
 * gives the activity and the compose view, then pickContact, attach and write fill the message,
 * and the send menu item is clicked on the activity shadow. They cover a message with an alias
 * sender and attachments, a mailto intent, and sending while the server is down followed by
 * WorkManager's queued retry. They also cover a spam check that cannot show its challenge, a
 * missing recipient, and editing addresses in the To field.
 */
package com.valdelix.economiaemail.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.fragment.folder.row
import com.valdelix.economiaemail.fragment.folder.subjects
import com.valdelix.economiaemail.view.AddContactsLayout
import com.valdelix.economiaemail.worker.SendToSendEmails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import stub.server.StubMailServer

/**
 * The inherited server field is reassigned in one test, so later store lookups there read the
 * restarted server.
 */
class SendJobTest : ComposeJobTest() {

    @Test
    fun aNewMessageWithAContactAnAliasAndAttachmentsIsSentAndShowsInSent() {
        val (activity, first) = composeFromInbox()
        // An image asks for its quality, and the compose screen comes back with a new view.
        val photo = ByteArrayOutputStream().also {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        attach(activity, first, "foto.png", photo)
        waitUntil("image quality") { activity.shown is ImageQualityFragment }
        // Picks low quality; the sent image is later expected to be 100 pixels wide, a quarter of
        // its 400.
        activity.findViewById<View>(R.id.lowQualityBtn)!!.performClick()
        // The compose screen returns with a new view, so later lookups go through that view and
        // not the first one.
        waitUntil("compose again") { (activity.shown as? NewMessageFragment)?.view?.let { it !== first } == true }
        val view = activity.shown!!.requireView()
        pickContact(view, "dvor", "petra.dvorakova@example.com")
        view.findViewById<View>(R.id.accountWrapper)!!.performClick()
        val senders = view.findViewById<RecyclerView>(R.id.accountsRecycler)!!
        // The sender list loads aliases later, so the alias row is tapped only once it is listed.
        waitUntil("aliases") { rowTexts(senders, R.id.aliasEmailTxt).contains("honza@mail-portal.example") }
        senders.row(R.id.aliasEmailTxt, "honza@mail-portal.example").performClick()
        assertEquals("honza@mail-portal.example", view.findViewById<TextView>(R.id.accountTxt)!!.text.toString())
        attach(activity, view, "plan.txt", "Plan na pondělí".toByteArray())
        write(view, "Porada v pondělí", "Ahoj Petro, posílám plán.")

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        waitUntil("sent snackbar") { snackbarText(activity) == activity.getString(R.string.email_sent) }
        waitUntil("back on the inbox") { activity.shown is FolderDetailFragment }
        // single fails the test unless exactly one message reached the outbox.
        val out = server.store().outbox().single()
        assertEquals("honza@mail-portal.example", out.from)
        assertEquals(listOf("petra.dvorakova@example.com"), out.recipients)
        // The sent copy is looked up in the account's store by the id the outbox entry records.
        val sent = server.store().message(SEEDED_EMAIL, out.sentCopyId)
        assertEquals("Porada v pondělí", sent.subject)
        // Attachments keep the order they were added in.
        assertEquals(listOf("foto.png", "plan.txt"), sent.attachments.map { it.filename })
        val image = sent.attachments.first { it.filename == "foto.png" }.data
        assertEquals(100, BitmapFactory.decodeByteArray(image, 0, image.size).width)

        // The app's Sent folder must list the message as well.
        openFolder(activity, "Sent")
        val list = activity.messageList()
        waitUntil("the message in Sent") { rowTexts(list, R.id.subjectTxt).contains("Porada v pondělí") }
    }

    @Test
    fun aMailtoLinkOpensTheComposeScreenAddressedToItAndTheMessageGoesThere() {
        val first = logIn()
        waitUntil("inbox") { first.shown is FolderDetailFragment }
        first.finish()

        // A SENDTO mailto intent with a subject query, as another app would send it.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:olga@example.org?subject=Obraz"))
        val activity = startApp(intent)
        passBetaInformation(activity)
        // Waits for the compose view itself, since the fragment can be shown before its view
        // exists.
        waitUntil("compose from the link") { (activity.shown as? NewMessageFragment)?.view != null }
        val view = activity.shown!!.requireView()
        assertEquals(listOf("olga@example.org"), view.findViewById<AddContactsLayout>(R.id.toContacts)!!.allContacts.map { it.emailAddress })
        write(view, "Obraz", "Dobrý den.")

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        waitUntil("sent to the link's address") { server.store().outbox().any { it.recipients == listOf("olga@example.org") } }
    }

    @Test
    fun aMessageSentWhileTheServerIsOutOfReachWaitsInToSendAndTheWorkerSendsIt() {
        val (activity, view) = composeFromInbox()
        pickContact(view, "dvor", "petra.dvorakova@example.com")
        write(view, "Později", "Text")
        // The port is kept so the server can come back where the app already points.
        val port = server.port()
        server.stop()

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        // With no server, the send fails with the error snackbar, and the message is kept in the
        // account's To-send folder.
        waitUntil("error snackbar") { snackbarText(activity) == activity.getString(R.string.email_error) }
        val toSend = InboxFolder.toSend(Account.getActiveAccount()!!)!!
        assertEquals(listOf("Později"), toSend.emails().map { it.subject })
        waitUntil("back on the inbox") { activity.shown is FolderDetailFragment }
        openFolder(activity, toSend.name!!)
        waitUntil("listed in To send") { activity.messageList().subjects() == listOf("Později") }
        // Restarts on the same port and reassigns the field, so later store checks read the new
        // server.
        server = StubMailServer.start(port)
        // Exactly one send-retry work request must be queued under SendToSendEmails.TAG; single
        // fails otherwise.
        val work = WorkManager.getInstance(activity).getWorkInfosByTag(SendToSendEmails.TAG).get().single()
        // The test driver marks its constraints as met, which lets WorkManager's test setup run
        // the worker.
        WorkManagerTestInitHelper.getTestDriver(activity)!!.setAllConstraintsMet(work.id)
        waitUntil("sent by the worker") { server.store().outbox().any { it.recipients == listOf("petra.dvorakova@example.com") } }
        // After a successful send, the To-send folder is emptied.
        waitUntil("to-send emptied") { toSend.emails().isEmpty() }
    }

    @Test
    fun aSpammerCheckAsksForReCaptchaBeforeSending() {
        val (activity, view) = composeFromInbox()
        pickContact(view, "dvor", "petra.dvorakova@example.com")
        write(view, "Nabídka", "Text")
        // From here on, the stub server treats the sender as a spammer, so the app asks for a
        // reCAPTCHA.
        server.store().setSpammer(true)

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        // Google Play services, which would show the challenge, are not on this device.
        waitUntil("verification failed") { snackbarText(activity) == activity.getString(R.string.verification_failed) }
        // The failed check keeps the user on compose, and nothing is sent.
        assertTrue(activity.shown is NewMessageFragment)
        assertTrue(server.store().outbox().isEmpty())
    }

    @Test
    fun aMessageWithoutARecipientIsNotSent() {
        val (activity, view) = composeFromInbox()
        // Only a subject and a body are filled in; the send is refused locally with the empty-To
        // snackbar.
        write(view, "Bez adresáta", "Text")

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        waitUntil("missing recipient") { snackbarText(activity) == activity.getString(R.string.error_empty_to) }
        assertTrue(activity.shown is NewMessageFragment)
        assertTrue(server.store().outbox().isEmpty())
    }

    @Test
    fun deleteErasesTheLastCharacterOfAnAddressAndTheAccountPickedAfterAnAliasSends() {
        val (activity, view) = composeFromInbox()
        pickContact(view, "dvor", "petra.dvorakova@example.com")
        val to = view.findViewById<AddContactsLayout>(R.id.toContacts)!!
        // After a contact is picked, lastViewWithoutContact is the field left empty for the next
        // address.
        val field = to.lastViewWithoutContact!!
        field.binding.addContactBtn.performClick()
        // One character with the cursor after it, so a single delete key press empties the text.
        val edit = field.binding.addContactEditText.apply { setText("p"); setSelection(1) }
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals("", edit.text.toString())
        // Emptying the text must not remove or replace this field; it stays the last empty one.
        assertSame(field, to.lastViewWithoutContact)

        view.findViewById<View>(R.id.accountWrapper)!!.performClick()
        val senders = view.findViewById<RecyclerView>(R.id.accountsRecycler)!!
        waitUntil("aliases") { rowTexts(senders, R.id.aliasEmailTxt).contains("honza@mail-portal.example") }
        senders.row(R.id.aliasEmailTxt, "honza@mail-portal.example").performClick()
        // Reopens the sender list after an alias was picked and picks the account row; the send
        // must then use the account's own address, not the alias.
        view.findViewById<View>(R.id.accountWrapper)!!.performClick()
        // Reuses the recycler found earlier, since it belongs to the same compose view.
        senders.row(R.id.emailTxt, SEEDED_EMAIL).performClick()
        write(view, "Odesílatel", "Text")

        shadowOf(activity).clickMenuItem(R.id.sendMessage)

        waitUntil("sent") { server.store().outbox().isNotEmpty() }
        assertEquals(SEEDED_EMAIL, server.store().outbox().single().from)
    }

    @Test
    fun anAddressEditedInTheToFieldIsKeptWhenTheFieldLosesFocus() {
        val (_, view) = composeFromInbox()
        val to = view.findViewById<AddContactsLayout>(R.id.toContacts)!!
        val field = to.lastViewWithoutContact!!
        field.binding.addContactBtn.performClick()
        field.binding.addContactEditText.setText("olga@example.org")
        // The done action turns the typed text into a contact.
        field.binding.addContactEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(listOf("olga@example.org"), to.allContacts.map { it.emailAddress })

        // Tapping the address opens it for editing; moving on to the subject takes the edit.
        field.binding.contactWrapper.performClick()
        field.binding.addContactEditText.setText("olga@example.com")
        view.findViewById<EditText>(R.id.subjectEdt)!!.requestFocus()
        // One contact remains, now holding the edited address.
        assertEquals(listOf("olga@example.com"), to.allContacts.map { it.emailAddress })
    }
}
