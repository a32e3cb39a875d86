/*
 * Callback run when an inbox folder is clicked; it passes the folder.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.InboxFolder

interface IOnFolderClickedListener {
    fun onFolderClicked(folder: InboxFolder)
}
