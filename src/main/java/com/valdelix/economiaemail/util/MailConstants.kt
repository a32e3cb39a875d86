/*
 * Holds the JavaMail store protocol key and the IMAP-over-SSL protocol name.
 */
package com.valdelix.economiaemail.util

class MailConstants {
    companion object {
        const val PROTOCOL_NAME = "imaps"
        const val PROTOCOL_KEY = "mail.store.protocol"
    }
}
