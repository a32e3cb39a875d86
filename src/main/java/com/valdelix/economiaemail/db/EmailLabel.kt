/*
 * Links emails to labels, where a label is referenced by its server ID string rather than by a row
 * id. The email and label columns form a unique group with REPLACE, so each pair is stored once,
 * and the email column is declared to cascade. The helpers read an email's labels and delete one
 * link or all links for an email.
 */
package com.valdelix.economiaemail.db

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Delete
import com.activeandroid.query.Select

@Table(name = EmailLabel.TABLE_NAME)
class EmailLabel : BaseModel() {
    companion object {
        const val TABLE_NAME = "emailLabel"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_LABEL = "label"
        const val UNIQUE_GROUP = "groupEmailLabel"

        fun getLabelsForEmail(email: Email): List<Label> {
            // Joins on label.serverID and returns Label rows. An unsaved email yields an empty
            // list without running a query.
            return if (email.id != null) Select().from(Label::class.java)
                    .innerJoin(EmailLabel::class.java)
                    .on("$TABLE_NAME.$COLUMN_LABEL = label.serverID")
                    .where("$TABLE_NAME.$COLUMN_EMAIL = ?", email.id)
                    .execute() else listOf()
        }

        fun getAllForLabel(label: Label): List<EmailLabel> {
            return Select().from(EmailLabel::class.java).where("$COLUMN_LABEL = ?", label.serverID).execute()
        }

        fun deleteAllEmailLabelForEmailId(emailId: Long) {
            Delete().from(EmailLabel::class.java).where("$COLUMN_EMAIL = ?", emailId).execute<EmailLabel>()
        }

        fun deleteEmailLabelForEmailId(emailId: Long, labelId: String?) {
            Delete().from(EmailLabel::class.java).where("$COLUMN_LABEL = ?", labelId).and("$COLUMN_EMAIL = ?", emailId).execute<EmailLabel>()
        }

        fun getEmailLabel(email: Email, labelId: String?): List<EmailLabel> {
            // Returns a list, although the unique group allows at most one row per pair.
            return Select().from(EmailLabel::class.java).where("$COLUMN_LABEL = ?", labelId).and("$COLUMN_EMAIL = ?", email.id).execute()
        }
    }
    @Column(name = COLUMN_EMAIL, uniqueGroups = [UNIQUE_GROUP], onUniqueConflicts = [Column.ConflictAction.REPLACE], onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, index = true)
    var email: Email? = null
    @Column(name = COLUMN_LABEL, uniqueGroups = [UNIQUE_GROUP], onUniqueConflicts = [Column.ConflictAction.REPLACE])
    var labelId: String? = null
}
