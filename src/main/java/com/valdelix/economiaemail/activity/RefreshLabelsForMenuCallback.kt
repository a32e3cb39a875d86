/*
 * Rebuilds the menu after labels load. Folder items followed by label items are installed through
 * initFoldersAdapter and then passed to MainActivity.login. If loading fails, login gets a copy of
 * the existing items instead and the adapter is not touched.
 */
package com.valdelix.economiaemail.activity

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.helper.HamburgerMenuItem
import com.valdelix.economiaemail.iface.IOnLabelsLoaded

class RefreshLabelsForMenuCallback(
    private val folders: ArrayList<InboxFolder>,
    private val activity: MainActivity,
    private val items: List<HamburgerMenuItem>
) : IOnLabelsLoaded {
    override fun onLabelsLoaded(labels: List<Label>) {
        val foldersItems = folders.map { HamburgerMenuItem(it) }.toMutableList()
        foldersItems.addAll(labels.map { HamburgerMenuItem(it) }.toMutableList())
        activity.initFoldersAdapter(foldersItems)
        activity.login(foldersItems)
    }

    override fun onError(e: Throwable) {
        activity.login(items.toMutableList())
    }
}
