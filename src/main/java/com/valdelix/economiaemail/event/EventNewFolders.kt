package com.valdelix.economiaemail.event

import com.valdelix.economiaemail.db.InboxFolder

/**
 * Event carrying a mutable ArrayList of InboxFolder objects and nothing else.
 */
class EventNewFolders(val folders: ArrayList<InboxFolder>)
