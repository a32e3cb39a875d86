/*
 * Links contacts to emails, with one row per contact, email and recipient type. The three columns
 * form one unique group with REPLACE, so saving the same triple again replaces the earlier row.
 * Each row is declared to cascade when its contact or email is updated or deleted. The queries
 * look rows up by email, by contact, or by the full key.
 */
package com.valdelix.economiaemail.db

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select

@Table(name = ContactEmail.TABLE_NAME)
class ContactEmail : BaseModel() {
    companion object {
        const val TABLE_NAME = "contactEmail"
        const val COLUMN_CONTACT = "contact"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_TYPE = "contactType"
        const val UNIQUE_GROUP_1 = "group1"

        /**
         * Values stored in the type column.
         */
        const val TYPE_TO = 0
        const val TYPE_CC = 1
        const val TYPE_BCC = 2
        const val TYPE_OTHER = 3


        /**
         * An email with no id has never been saved, so an empty list is returned without running a
         * query.
         */
        fun getContactsForEmail(email: Email): List<ContactEmail> {
            return if (email.id != null) Select()
                    .from(ContactEmail::class.java)
                    .where("$COLUMN_EMAIL = ?", email.id)
                    .execute() else listOf()
        }

        /**
         * The unique group means at most one row can match.
         */
        fun getContactEmailAndType(eId: Long, cId: Long, type: Int) : ContactEmail? {
            return Select()
                    .from(ContactEmail::class.java)
                    .where("$COLUMN_EMAIL = ? AND $COLUMN_CONTACT = ? AND $COLUMN_TYPE = ?", eId, cId, type)
                    .executeSingle()
        }

        fun getContactsEmailAndType(eId: Long, type: Int): List<ContactEmail> {
            return Select()
                    .from(ContactEmail::class.java)
                    .where("$COLUMN_EMAIL = ? AND $COLUMN_TYPE = ?", eId, type)
                    .execute()
        }

        /**
         * Builds "contact = first OR contact = each id in turn", so the first id is tested twice,
         * which matches the same rows. An empty input list returns null rather than an empty list.
         */
        fun getEmailsForContact(list: List<Contact>): List<ContactEmail>? {
            if (!list.isEmpty()) {
                val select = Select()
                        .from(ContactEmail::class.java)
                        .where("$COLUMN_CONTACT = ?", list[0].id)

                for (contact in list) {
                    select.or("$COLUMN_CONTACT = ?", contact.id)
                }


                return select.execute()
            }
            return null
        }

        /**
         * Type is ignored here, so when one pair has rows for several types, only one of them
         * comes back.
         */
        fun getContactEmail(eId: Long, cId: Long): ContactEmail? {
            return Select()
                    .from(ContactEmail::class.java)
                    .where("${ContactEmail.COLUMN_EMAIL} = ? AND ${ContactEmail.COLUMN_CONTACT} = ?", eId, cId)
                    .executeSingle()
        }
    }

    @Column(name = COLUMN_CONTACT, uniqueGroups = [UNIQUE_GROUP_1], onUniqueConflicts = [Column.ConflictAction.REPLACE], onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    var contact: Contact? = null
    @Column(name = COLUMN_EMAIL, uniqueGroups = [UNIQUE_GROUP_1], onUniqueConflicts = [Column.ConflictAction.REPLACE], onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    var email: Email? = null
    @Column(name = COLUMN_TYPE, uniqueGroups = [UNIQUE_GROUP_1], onUniqueConflicts = [Column.ConflictAction.REPLACE])
    var type: Int? = null
}
