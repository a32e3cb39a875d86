package com.valdelix.economiaemail.event

/**
 * Event holding only a Long id, with no count value itself.
 */
class FolderEmailCountChangedEvent(val id: Long)
