/*
 * One entry of the hamburger menu. It holds a folder, a label, or neither, and itemType records
 * which case it is. Each constructor sets itemType, so it is always initialised.
 */
package com.valdelix.economiaemail.helper

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label

class HamburgerMenuItem {
    var inboxFolder: InboxFolder? = null
    var label: Label? = null
    var isSelected: Boolean? = false

    var itemType: ItemType

    enum class ItemType {
        LABEL, FOLDER, TITLE, LABEL_SETTINGS, INBOX_MANAGEMENT, ABOUT_APP, USAGE_MANAGER
    }

    constructor(inboxFolder: InboxFolder) {
        this.inboxFolder = inboxFolder
        this.itemType = ItemType.FOLDER
    }

    constructor(label: Label) {
        this.label = label
        this.itemType = ItemType.LABEL
    }

    /**
     * Used for title and settings-like entries: inboxFolder and label both stay null.
     */
    constructor(type: ItemType) {
        itemType = type
    }
}
