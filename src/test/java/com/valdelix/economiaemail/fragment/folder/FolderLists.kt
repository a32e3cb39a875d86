package com.valdelix.economiaemail.fragment.folder

import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.MessageAdapter
import org.robolectric.fakes.RoboMenuItem

/** Steps through the message list and the toolbar that the job tests share. */
internal fun MainActivity.messageList(): RecyclerView =
    supportFragmentManager.findFragmentById(R.id.layout_container)!!.requireView().findViewById(R.id.recycler)!!

/** How many emails the shown screen's list holds, null while it has none. */
internal fun MainActivity.listedCount(): Int? = supportFragmentManager.findFragmentById(R.id.layout_container)
    ?.view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount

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

/** Pulls the shown list down, as a person refreshes it. */
internal fun MainActivity.pullToRefresh() {
    val swipe = supportFragmentManager.findFragmentById(R.id.layout_container)!!.requireView()
        .findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

internal fun MainActivity.openFromDrawer(name: String) {
    findViewById<RecyclerView>(R.id.foldersView)!!.row(R.id.item, name).performClick()
}
