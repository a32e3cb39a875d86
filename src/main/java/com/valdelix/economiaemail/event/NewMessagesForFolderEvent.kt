package com.valdelix.economiaemail.event

import com.valdelix.economiaemail.db.InboxFolder

/**
 * Event carrying the InboxFolder it concerns, with no message data attached.
 */
class NewMessagesForFolderEvent(
        val inboxFolder: InboxFolder
)
