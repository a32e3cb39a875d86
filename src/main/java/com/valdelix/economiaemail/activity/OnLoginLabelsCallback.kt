/*
 * Turns loaded labels into hamburger menu items for login, with folder items first and label items
 * after them, and passes the combined list to MainActivity.login. A load failure shows a snackbar
 * instead.
 */
package com.valdelix.economiaemail.activity

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.extensions.contentView
import com.valdelix.economiaemail.helper.HamburgerMenuItem
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.util.ViewUtil

class OnLoginLabelsCallback(
    private val folders: ArrayList<InboxFolder>?,
    private val activity: MainActivity
) : IOnLabelsLoaded {
    override fun onLabelsLoaded(labels: List<Label>) {
        // If folders is null, foldersItems stays null, so the labels are dropped and login
        // receives null.
        val foldersItems = folders?.map { HamburgerMenuItem(it) }?.toMutableList()
        foldersItems?.addAll(labels.map { HamburgerMenuItem(it) }.toMutableList())
        activity.login(foldersItems)
    }

    override fun onError(e: Throwable) {
        // Falls back to the generic error string when the exception has no localized message.
        ViewUtil.showSnackBar(
            activity.contentView!!,
            e.localizedMessage ?: activity.getString(R.string.simple_error)
        )
    }
}
