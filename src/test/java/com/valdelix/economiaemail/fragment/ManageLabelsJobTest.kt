/*
 * Walks the manage-labels screen through create, rename, drag-reorder and delete. After each step
 * it waits first for the server's label list and then for the screen's rows to match it.
 * serverLabels reads names in the server's order, which the screen's list is expected to mirror.
 * saveLabel drives the label screen that both the add button and a row tap open, and the drag is
 * driven by calling ItemMoveCallback directly.
 */
package com.valdelix.economiaemail.fragment

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.drag.helper.ItemMoveCallback
import com.valdelix.economiaemail.fragment.folder.row
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class ManageLabelsJobTest : MessageJobBase() {

    /**
     * Names come in the server store's order, so the comparisons check order as well as content.
     */
    private fun serverLabels() = server.store().account(SEEDED_EMAIL).labels.map { it.name }

    /**
     * Serves both creating and renaming: it waits for the label screen, types the name and
     * triggers the save menu item.
     */
    private fun saveLabel(activity: MainActivity, name: String) {
        waitUntil("label screen") { activity.shown is NewLabelFragment }
        val screen = activity.shown as NewLabelFragment
        screen.requireView().findViewById<TextView>(R.id.etLabelName)!!.text = name
        screen.onOptionsItemSelected(RoboMenuItem(R.id.saveLabel))
    }

    @Test
    fun listCreateEditReorderAndDelete() {
        val activity = logIn()
        waitUntil("inbox") { activity.shown != null }
        // A label refresh cancels the one before it, so the drawer's own refresh is let end first.
        waitUntil("labels in the drawer") { rowTexts(activity.findViewById(R.id.foldersView)!!, R.id.item).containsAll(serverLabels()) }
        tapDrawer(activity, activity.getString(R.string.manage_labels))
        waitUntil("manage labels") { activity.shown is ManageLabelsFragment }
        val screen = activity.shown as ManageLabelsFragment
        // A lambda, so each call looks up the recycler in the screen's current view, which may be
        // a new one after the screen comes back.
        val list = { screen.requireView().findViewById<RecyclerView>(R.id.recycler)!! }
        waitUntil("labels listed") { rowTexts(list(), R.id.item) == serverLabels() }

        screen.requireView().findViewById<View>(R.id.addLabelFab)!!.performClick()
        saveLabel(activity, "Škola")
        // A new label goes at the end: the three seeded labels, then the new one.
        waitUntil("created on the server") { serverLabels() == listOf("Důležité", "Rodina", "Cestování", "Škola") }
        // The screen lists the labels afresh on its return; rows are tapped once they stand in the server's order.
        waitUntil("listed") { activity.shown === screen && rowTexts(list(), R.id.item) == serverLabels() }

        // Tapping a row's wrapper opens the same label screen for editing, and the rename keeps
        // the label's place.
        list().row(R.id.item, "Rodina").findViewById<View>(R.id.itemWrapper)!!.performClick()
        saveLabel(activity, "Příbuzní")
        waitUntil("renamed on the server") { serverLabels() == listOf("Důležité", "Příbuzní", "Cestování", "Škola") }
        waitUntil("renamed in the list") { activity.shown === screen && rowTexts(list(), R.id.item) == serverLabels() }

        // Drag the first label two places down by its handle, once the return's label refresh has ended.
        waitForBackgroundWork()
        // Runs pending main-thread tasks, so the list has been rebound before its view holders are
        // fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val rows = list()
        val first = rows.findViewHolderForAdapterPosition(0)!!
        val now = SystemClock.uptimeMillis()
        // The drag handle is touched first, as a user's drag starts there, before the moves are
        // fed in.
        first.itemView.findViewById<View>(R.id.dragImg)!!
            .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Built on the screen's own adapter, so its moves reorder the same data the screen shows.
        val drag = ItemMoveCallback(screen.adapter)
        // The same holder is moved twice, since it still holds the dragged label: position 0 to 1,
        // then 1 to 2. This turns [Důležité, Příbuzní, Cestování, Škola] into [Příbuzní,
        // Cestování, Důležité, Škola].
        drag.onMove(rows, first, rows.findViewHolderForAdapterPosition(1)!!)
        drag.onMove(rows, first, rows.findViewHolderForAdapterPosition(2)!!)
        // The new order is expected on the server only after the drag is ended here.
        drag.clearView(rows, first)
        waitUntil("order on the server") { serverLabels() == listOf("Příbuzní", "Cestování", "Důležité", "Škola") }
        waitUntil("order in the list") { rowTexts(list(), R.id.item) == listOf("Příbuzní", "Cestování", "Důležité", "Škola") }

        // Deleting asks for confirmation; the label leaves the server and the list only after
        // confirm.
        list().row(R.id.item, "Škola").findViewById<View>(R.id.deleteIcon)!!.performClick()
        confirm()
        waitUntil("deleted on the server") { serverLabels() == listOf("Příbuzní", "Cestování", "Důležité") }
        waitUntil("gone from the list") { rowTexts(list(), R.id.item) == listOf("Příbuzní", "Cestování", "Důležité") }
    }
}
