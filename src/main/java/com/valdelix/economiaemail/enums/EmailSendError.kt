package com.valdelix.economiaemail.enums

/**
 * Nine error kinds for sending an email, ending with a catch-all UNKNOWN.
 */
enum class EmailSendError {
    NO_RECIPIENT,
    NO_SUBJECT,
    NO_CONTENT,
    NO_CONNECTION,
    MAX_SIZE,
    MAX_SIZE_ATTACHMENTS,
    CLIENT_ERROR,
    AUTH_FAILED,
    UNKNOWN
}
