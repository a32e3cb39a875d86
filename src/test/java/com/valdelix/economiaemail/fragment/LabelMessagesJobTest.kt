/*
 * Tests the label dialog on an open message. A tap toggles a label, the confirm button sends the
 * change to the server, and the detail's labels line follows it. Creating a label from the dialog
 * returns to a fresh dialog with the new label already chosen. openDialog waits on ShadowDialog's
 * latest dialog, so each open must produce a new LabelDialog instance.
 */
package com.valdelix.economiaemail.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.dialog.LabelDialog
import com.valdelix.economiaemail.fragment.folder.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

class LabelMessagesJobTest : MessageJobBase() {

    /**
     * The dialog shown before the tap is remembered, so an older LabelDialog that is still the
     * latest cannot satisfy the wait.
     */
    private fun openDialog(detail: MessageDetailFragment): LabelDialog {
        val before = ShadowDialog.getLatestDialog()
        detail.requireView().findViewById<View>(R.id.addLabel)!!.performClick()
        waitUntil("label dialog") { ShadowDialog.getLatestDialog().let { it is LabelDialog && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as LabelDialog
    }

    private fun tapLabel(dialog: LabelDialog, name: String) {
        // Tapping a row toggles that label's choice; nothing reaches the server until confirm.
        dialog.findViewById<RecyclerView>(R.id.recycler)!!.row(R.id.item, name).performClick()
    }

    @Test
    fun theDialogSetsAndRemovesALabelAndANewLabelReturnsToIt() {
        val activity = logIn()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Oběd v pátek?" }
        val detail = openMessage(activity, message.subject)
        val labelsView = detail.requireView().findViewById<TextView>(R.id.labels)!!

        var dialog = openDialog(detail)
        tapLabel(dialog, "Rodina")
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        // The server's label set is compared as a whole, so a stray extra label also fails the
        // wait.
        waitUntil("label set on the server") { server.store().message(SEEDED_EMAIL, message.id).labels == setOf("2") }
        waitUntil("label shown") { labelsView.visibility == View.VISIBLE && labelsView.text.toString().trim() == "Rodina" }

        dialog = openDialog(detail)
        // A second tap on the same label, in a new dialog, removes it, leaving the message with no
        // labels and the labels line hidden.
        tapLabel(dialog, "Rodina")
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        waitUntil("label removed on the server") { server.store().message(SEEDED_EMAIL, message.id).labels.isEmpty() }
        waitUntil("no label shown") { labelsView.visibility == View.GONE }

        dialog = openDialog(detail)
        dialog.findViewById<View>(R.id.addNewLabelWrapper)!!.performClick()
        waitUntil("new label screen") { activity.shown is NewLabelFragment }
        val newLabel = activity.shown as NewLabelFragment
        newLabel.requireView().findViewById<TextView>(R.id.etLabelName)!!.text = "Škola"
        newLabel.onOptionsItemSelected(RoboMenuItem(R.id.saveLabel))
        waitUntil("label created on the server") { server.store().account(SEEDED_EMAIL).labels.any { it.name == "Škola" } }
        // Saving the new label returns to the same detail fragment and reopens the dialog as a new
        // instance.
        waitUntil("back in the dialog") {
            activity.shown === detail && ShadowDialog.getLatestDialog().let { it is LabelDialog && it !== dialog && it.isShowing }
        }
        dialog = ShadowDialog.getLatestDialog() as LabelDialog
        // The created label is appended last in the dialog's list and already marked to be added,
        // so confirm alone sets it.
        val created = dialog.addLabelsAdapter.labels.last()
        assertEquals("Škola", created.name)
        assertTrue(created.labelToAdd)
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        // The id is read from the server because the label was only created there during this
        // test.
        val id = server.store().account(SEEDED_EMAIL).labels.first { it.name == "Škola" }.id.toString()
        waitUntil("new label set on the server") { server.store().message(SEEDED_EMAIL, message.id).labels == setOf(id) }
    }
}
