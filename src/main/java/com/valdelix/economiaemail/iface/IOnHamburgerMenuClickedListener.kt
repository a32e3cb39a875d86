/*
 * Handles a menu click. Folder and label default to null, so a caller passes only the one that
 * matches the item type.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.helper.HamburgerMenuItem

interface IOnHamburgerMenuClickedListener {
    fun onFolderClicked(
        itemType: HamburgerMenuItem.ItemType, folder: InboxFolder? = null, label: Label? = null
    )
}
