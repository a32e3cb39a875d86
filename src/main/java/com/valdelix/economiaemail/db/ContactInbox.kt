/*
 * Links contacts to accounts through the contactAccount table, with one row per contact and
 * account pair. Saving a duplicate pair replaces the old row. Contact.saveWithInbox calls
 * getContactAccount to find an existing link before it creates one. searchContactsForAccount finds
 * an account's contacts by text.
 */
package com.valdelix.economiaemail.db

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select

@Table(name = ContactInbox.TABLE_NAME)
class ContactInbox : BaseModel() {
    companion object {
        const val TABLE_NAME = "contactAccount"
        const val COLUMN_CONTACT = "contact"
        const val COLUMN_ACCOUNT = "account"
        const val UNIQUE_GROUP_1 = "group1"


        fun getAll(): List<ContactInbox> {
            return Select()
                    .from(ContactInbox::class.java)
                    .execute<ContactInbox>()
        }

        fun getContactAccount(aId: Long, cId: Long): ContactInbox? {
            return Select()
                    .from(ContactInbox::class.java)
                    .where("$COLUMN_ACCOUNT = ? AND $COLUMN_CONTACT = ?", aId, cId)
                    .executeSingle()
        }

        fun getContactsForAccount(account: Account): List<ContactInbox> {
            return Select()
                    .from(ContactInbox::class.java)
                    .where("$COLUMN_ACCOUNT = ?", account.id)
                    .execute()
        }

        /**
         * Joins contact to this table and to Account, keeping rows for the given account whose
         * address, name or search helper contains the query. The account id is written straight
         * into the SQL, while the query is bound three times wrapped in %. An empty query
         * therefore becomes %% and matches every non-null value. At most five contacts come back.
         */
        fun searchContactsForAccount(account: Account, query: String): List<Contact> {
            return Select()
                    .from(Contact::class.java)
                    .innerJoin(ContactInbox::class.java)
                    .on("${Contact.TABLE_NAME}.${DeepModel.COLUMN_ID} = $TABLE_NAME.$COLUMN_CONTACT")
                    .innerJoin(Account::class.java)
                    .on("$TABLE_NAME.$COLUMN_ACCOUNT = Account.${DeepModel.COLUMN_ID}")
                    .where("account.${DeepModel.COLUMN_ID} = ${account.id} AND (" +
                            "${Contact.TABLE_NAME}.${Contact.COLUMN_EMAIL_ADDRESS} LIKE ?" +
                            " OR ${Contact.TABLE_NAME}.${Contact.COLUMN_PERSONAL} LIKE ?" +
                            " OR ${Contact.TABLE_NAME}.${Contact.COLUMN_SEARCH_HELPER} LIKE ?)",
                            "%$query%", "%$query%", "%$query%")
                    .limit(5)
                    .execute()
        }
    }

    @Column(name = COLUMN_CONTACT, uniqueGroups = [UNIQUE_GROUP_1], onUniqueConflicts = [Column.ConflictAction.REPLACE], onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    var contact: Contact? = null
    /**
     * Indexed because lookups filter by account.
     */
    @Column(name = COLUMN_ACCOUNT, uniqueGroups = [UNIQUE_GROUP_1], onUniqueConflicts = [Column.ConflictAction.REPLACE], index = true, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    var account: Account? = null
}
