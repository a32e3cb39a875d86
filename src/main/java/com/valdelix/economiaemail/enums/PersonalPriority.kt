package com.valdelix.economiaemail.enums

/**
 * Three priority constants with no data: MESSAGE_PERSONAL, PHONE_CONTACTS and MAILBOX_CONTACTS.
 */
enum class PersonalPriority {
    MESSAGE_PERSONAL,
    PHONE_CONTACTS,
    MAILBOX_CONTACTS
}
