/*
 * Callback for clicking a folder tied to a label; it passes both the label and the folder.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label

interface IOnLabelFolderClickListener {
    fun onLabelFolderClicked(label: Label, inboxFolder: InboxFolder)
}
