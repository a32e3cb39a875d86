/*
 * Drives the app end to end against the test server's version endpoint. With build number 400
 * stored there, a start-up dialog offers the update, its positive button opens the store page, and
 * the About screen reports an available update with the update button enabled. With 338, About
 * says the app is up to date, the button is disabled and no update dialog appears. Both tests log
 * in, wait for the inbox and open About from the drawer.
 */
package com.valdelix.economiaemail.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AboutAppJobTest : AppTest() {

    @Test
    fun aNewerBuildIsOfferedAtStartAndInAbout() {
        server.store().setBuildNumber(400)
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }

        val update = activity.getString(R.string.dialog_update_available)
        waitUntil("update dialog") { shownDialog(update) != null }
        (shownDialog(update) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The contacts permission request is started too; the store is the one to view.
        val store = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        // The store link targets the app's own package name.
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        // The store's request log shows the app asked the version endpoint.
        assertTrue(server.store().requests().contains("GET /mobile/version"))

        openFromDrawer(activity, R.string.about_app)
        waitUntil("about") { activity.shown is AboutAppFragment }
        val screen = activity.shown!!.requireView()
        // The expected text is built from the same format string the screen uses.
        assertEquals(activity.getString(R.string.app_version, "2.1.338"),
            screen.findViewById<TextView>(R.id.appVersion)!!.text.toString())
        val label = screen.findViewById<TextView>(R.id.updateLabel)!!
        // The test waits for the label to become visible before reading its text.
        waitUntil("update state") { label.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.update_available), label.text.toString())
        assertTrue(screen.findViewById<View>(R.id.updateBtn)!!.isEnabled)

        screen.findViewById<View>(R.id.privacySettingsWrapper)!!.performClick()
        // The privacy row opens a platform AlertDialog, not the AppCompat kind used for the update
        // prompt.
        waitUntil("privacy preferences") { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true }
    }

    @Test
    fun theCurrentBuildIsUpToDate() {
        server.store().setBuildNumber(338)
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        openFromDrawer(activity, R.string.about_app)
        waitUntil("about") { activity.shown is AboutAppFragment }
        val screen = activity.shown!!.requireView()
        val label = screen.findViewById<TextView>(R.id.updateLabel)!!
        waitUntil("update state") { label.visibility == View.VISIBLE }

        assertEquals(activity.getString(R.string.app_up_to_date), label.text.toString())
        assertFalse(screen.findViewById<View>(R.id.updateBtn)!!.isEnabled)
        assertTrue(shownDialog(activity.getString(R.string.dialog_update_available)) == null)
    }

    /**
     * Returns the first showing dialog whose message view has the given text, or null when none
     * has it; the up-to-date test relies on that null.
     */
    private fun shownDialog(message: String): Dialog? = ShadowDialog.getShownDialogs().firstOrNull {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
    }
}
