/*
 * Shared log tag and table names. TN_ACCOUNT, TN_ALIAS and TN_ATTACHMENT equal the TABLE_NAME
 * values declared in Account, Alias and Attachment.
 */
package com.valdelix.economiaemail.db

class Constants {
    companion object {
        const val TAG: String = "dbAcction"


        const val TN_ACCOUNT: String = "account"

        const val TN_ALIAS: String = "alias"

        const val TN_ATTACHMENT: String = "attachment"

        const val TN_INBOX_FOLDER: String = "folder"

        const val TN_INLINE_DATA: String = "inline_data"

        const val TN_EMAIL: String = "email"

        const val TN_CONTACT: String = "contact"
        const val TN_LABEL: String = "label"
    }
}
