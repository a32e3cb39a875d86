/*
 * Holds string constants used as analytics event names for logging.
 */
package com.valdelix.economiaemail.helper

class FirebaseEvent {
    companion object {
        const val IMAGE_COMPRESSION_SELECTED = "image_compression_selected"
        const val NEW_INBOX_ADDED = "new_inbox_added"
    }
}
