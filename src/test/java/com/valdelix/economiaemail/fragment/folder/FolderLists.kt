package com.valdelix.economiaemail.fragment.folder

import android.view.View
import android.view.Window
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
