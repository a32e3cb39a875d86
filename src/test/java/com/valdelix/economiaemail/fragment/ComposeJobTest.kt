/*
 * Shared steps for compose tests built on AppTest. composeFromInbox logs in and opens the compose
 * screen, after which pickContact, write and attach fill it in, and openFolder moves to another
 * folder through the drawer. Each step waits for what the screen needs before going on, such as
 * the account's aliases being stored before the new-message button is tapped.
 */
package com.valdelix.economiaemail.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.openFromDrawer
import com.valdelix.economiaemail.fragment.folder.row
import com.valdelix.economiaemail.view.AddContactView
import com.valdelix.economiaemail.view.AddContactsLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** What the write-and-send and drafts jobs share: opening the compose screen and filling it in. */
abstract class ComposeJobTest : AppTest() {

    /** Logs in and opens the compose screen with the inbox list's new-message button. */
    protected fun composeFromInbox(): Pair<MainActivity, View> {
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        waitUntil("aliases loaded") { Alias.getForAccount(SEEDED_EMAIL).isNotEmpty() }
        activity.shown!!.requireView().findViewById<View>(R.id.newMessageFab)!!.performClick()
        // Waits for the fragment's view as well, since its fields are read right after.
        waitUntil("compose") { (activity.shown as? NewMessageFragment)?.view != null }
        return activity to activity.shown!!.requireView()
    }

    /** Types [typed] into the To field and taps the suggestion with [address]. */
    protected fun pickContact(view: View, typed: String, address: String) {
        val to = view.findViewById<AddContactsLayout>(R.id.toContacts)!!
        // Uses the last To field that has no contact yet. A field not already in edit mode is
        // switched to it with its add button first.
        val field = to.lastViewWithoutContact!!
        if (field.mode != AddContactView.AddContactMode.MODE_EDITTEXT) field.binding.addContactBtn.performClick()
        field.binding.addContactEditText.setText(typed)
        val suggestions = view.findViewById<RecyclerView>(R.id.toRecycler)!!
        waitUntil("suggestions") {
            suggestions.visibility == View.VISIBLE && rowTexts(suggestions, R.id.addressTxt).contains(address)
        }
        suggestions.row(R.id.addressTxt, address).performClick()
        // Afterwards the To field must hold the picked address and nothing else.
        assertEquals(listOf(address), to.allContacts.map { it.emailAddress })
    }

    protected fun write(view: View, subject: String, body: String) {
        view.findViewById<EditText>(R.id.subjectEdt)!!.setText(subject)
        view.findViewById<EditText>(R.id.messageBody)!!.setText(body)
    }

    /** Adds a file through the attach button and the system file picker. */
    protected fun attach(activity: MainActivity, view: View, name: String, content: ByteArray) {
        // Read permissions are granted for both external storage and the separate image, video and
        // audio media permissions.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        view.findViewById<View>(R.id.addAttach)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(activity.cacheDir, name).apply { writeBytes(content) }
        // Maps the png extension to image/png, so a picked .png file resolves to that type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // The picker covers the screen, which resumes with the result.
        controller.pause()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        controller.resume()
    }

    protected fun openFolder(activity: MainActivity, name: String) {
        val before = activity.shown
        activity.openFromDrawer(name)
        // Waits for a different fragment that has its view, since shown can still be the old
        // screen right after the drawer tap.
        waitUntil("$name folder") { activity.shown !== before && activity.shown?.view != null }
    }
}
