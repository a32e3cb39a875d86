/*
 * Follows a draft from the compose screen to the Drafts folder and back. After a recipient is
 * picked and the message written, a minute of main looper time lets the app autosave the draft to
 * the server. The back button's dialog keeps it, and the server must still hold one draft with
 * that subject under the same id. Reopening it from Drafts shows the saved subject and recipient.
 * Editing the body and going back updates that same server message without leaving a dialog open.
 */
package com.valdelix.economiaemail.fragment

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.fragment.folder.DraftsFolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.fragment.folder.row
import com.valdelix.economiaemail.view.AddContactsLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DraftsJobTest : ComposeJobTest() {

    @Test
    fun anAutosavedDraftIsKeptOnBackAndReopensFromDrafts() {
        val (activity, view) = composeFromInbox()
        pickContact(view, "kral", "tomas.kral@example.net")
        write(view, "Výlet", "Pojedeme v sobotu?")

        // Sixty seconds of main looper time pass so the autosave can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitUntil("autosaved draft") { drafts().any { it.subject == "Výlet" } }
        // Keeps the autosaved draft's id to prove that later saves update it instead of adding
        // another.
        val draftId = drafts().single { it.subject == "Výlet" }.id

        activity.onBackPressed()
        // The back press asks whether to keep the draft, and the positive button keeps it.
        answer(activity, DialogInterface.BUTTON_POSITIVE)
        waitUntil("saved snackbar") { snackbarText(activity) == activity.getString(R.string.saved_to_drafts) }
        waitUntil("back on the inbox") { activity.shown is FolderDetailFragment }
        // Still exactly one draft with this subject, and it has the autosaved id.
        assertEquals(listOf(draftId), drafts().filter { it.subject == "Výlet" }.map { it.id })

        openFolder(activity, "Drafts")
        assertTrue(activity.shown is DraftsFolderDetailFragment)
        val list = activity.messageList()
        waitUntil("the draft in Drafts") { rowTexts(list, R.id.subjectTxt).contains("Výlet") }
        list.row(R.id.subjectTxt, "Výlet").findViewById<View>(R.id.itemWrapper)!!.performClick()
        // The screen fills in again when the server's copy arrives, and takes input once its progress view goes.
        waitUntil("the draft opened") {
            (activity.shown as? NewMessageFragment)?.view?.findViewById<View>(R.id.progressView)?.visibility == View.GONE
        }
        val draft = activity.shown!!.requireView()
        assertEquals("Výlet", draft.findViewById<EditText>(R.id.subjectEdt)!!.text.toString())
        assertEquals(listOf("tomas.kral@example.net"),
            draft.findViewById<AddContactsLayout>(R.id.toContacts)!!.allContacts.map { it.emailAddress })
        // The body goes out as HTML, where letters beyond ASCII become entities.
        draft.findViewById<EditText>(R.id.messageBody)!!.setText("Pojedeme v nedeli?")

        activity.onBackPressed()
        // The edit reaches the server under the same id, recognised by the new body text.
        waitUntil("draft updated in place") { server.store().message(SEEDED_EMAIL, draftId)?.body?.contains("nedeli") == true }
        waitUntil("back on Drafts") { activity.shown is DraftsFolderDetailFragment }
        // The second back press saves without leaving any dialog showing.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    /**
     * The drafts the server store holds for the seeded account.
     */
    private fun drafts() = server.store().messages(SEEDED_EMAIL, "drafts")

    private fun answer(activity: MainActivity, button: Int) {
        // Takes the latest showing AlertDialog and checks it asks the drafts question. It then
        // taps the given button and idles the main looper so the choice takes effect.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        assertEquals(activity.getString(R.string.drafts_decision),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
