package com.valdelix.economiaemail.fragment.folder

import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.MessageAdapter
import org.robolectric.fakes.RoboMenuItem

/** Steps through the message list and the toolbar that the job tests share. */
internal fun MainActivity.messageList(): RecyclerView =
    supportFragmentManager.findFragmentById(R.id.layout_container)!!.requireView().findViewById(R.id.recycler)!!

/** The subjects of all emails the list's adapter shows. */
internal fun RecyclerView.subjects(): List<String?> = (adapter as MessageAdapter).mItems.map { it.subject }

/** Picks a toolbar item as the options menu hands it on, to the activity and then to the fragment. */
internal fun MainActivity.tapMenu(id: Int) {
    onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
}

internal fun RecyclerView.layOut(height: Int): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, height)
    return this
}

/** The laid-out row whose [id] view reads [text]. */
internal fun RecyclerView.row(id: Int, text: String): View {
    layOut(20_000)
    return (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(id)?.text?.toString() == text }
}

internal fun MainActivity.openFromDrawer(name: String) {
    findViewById<RecyclerView>(R.id.foldersView)!!.row(R.id.item, name).performClick()
}
