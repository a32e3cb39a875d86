/*
 * Stores sender aliases as rows tied to an owning account by email, and lists the aliases for one
 * account.
 */
package com.valdelix.economiaemail.db

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import java.io.Serializable

@Table(name = Alias.TABLE_NAME)
class Alias : BaseModel(), Serializable {
    /**
     * The alias address lives in the column named email; saving a duplicate alias replaces the
     * existing row.
     */
    @Column(name = COLUMN_ALIAS, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    var alias: String? = null

    @Column(name = COLUMN_NAME)
    var name: String? = null

    @Column(name = COLUMN_ACCOUNT_EMAIL)
    var accountEmail: String? = null


    companion object {
        const val TABLE_NAME = "alias"
        const val COLUMN_NAME = "name"
        const val COLUMN_ALIAS = "email"
        const val COLUMN_ACCOUNT_EMAIL = "accountEmail"

        fun getForAccount(accountEmail: String?): List<Alias> {
            return Select().from(Alias::class.java).where("$COLUMN_ACCOUNT_EMAIL = ?", accountEmail).execute()
        }
    }
}
