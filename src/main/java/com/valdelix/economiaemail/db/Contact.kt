/*
 * Stores one contact per email address as a database row, with a display name, the priority that
 * name came from, and a normalized search string. Contacts can be looked up by address or by row
 * id. The saveWithInbox methods save the contact first so it has an id, then create or refresh the
 * ContactInbox row that links it to an account. Equality and hashing both use the address and the
 * name together.
 */
package com.valdelix.economiaemail.db

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.valdelix.economiaemail.enums.PersonalPriority
import com.valdelix.economiaemail.util.StringUtils
import java.io.Serializable

@Table(name = Contact.TABLE_NAME)
class Contact : BaseModel(), Serializable {
    companion object {
        const val TABLE_NAME = "contact"
        const val COLUMN_EMAIL_ADDRESS = "emailAddress"
        const val COLUMN_PERSONAL = "personal"
        const val COLUMN_PERSONAL_PRIORITY = "personalPriority"
        const val COLUMN_SEARCH_HELPER = "searchHelper"

        fun getContact(emailAddress: String): Contact? {
            return Select()
                    .from(Contact::class.java)
                    .where("$COLUMN_EMAIL_ADDRESS = ?", emailAddress)
                    .executeSingle()
        }

        fun getContactById(id: Long): Contact? {
            return Select()
                    .from(Contact::class.java)
                    .where("Id = ?", id)
                    .executeSingle()
        }
    }
    /**
     * The address is unique with REPLACE, so saving a new row whose address already exists
     * replaces the old row instead of failing.
     */
    @Column(name = COLUMN_EMAIL_ADDRESS, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    var emailAddress: String? = null
    @Column(name = COLUMN_PERSONAL)
    var personal: String? = null
    /**
     * Holds the ordinal of the PersonalPriority that set the current name, and stays null until a
     * name is first set.
     */
    @Column(name = COLUMN_PERSONAL_PRIORITY)
    var personalPriority: Int? = null
    @Column(name = COLUMN_SEARCH_HELPER, index = true)
    var searchHelper: String? = null

    fun saveWithInbox(account: Account) {
        save()
        // An existing link for this pair is re-saved. Otherwise the block below creates a new
        // ContactInbox.
        val inbox = ContactInbox.getContactAccount(account.id!!, id!!)?.apply {
            this.account = account
            this.contact = this@Contact
            save()
        }
        if (inbox == null) {
            ContactInbox().apply { this.account = account
                this.contact = this@Contact
                save() }
        }
    }

    /**
     * Needs an active account. If there is none, or it has no id, the !! throws after the contact
     * has already been saved but before any link is made.
     */
    fun saveWithInbox() {
        save()
        val activeAccount = Account.getActiveAccount()
        val inbox = ContactInbox.getContactAccount(activeAccount?.id!!, id!!) ?: ContactInbox()
        inbox.contact = this
        inbox.account = activeAccount
        inbox.save()
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other is Contact) {
            return other.emailAddress.equals(emailAddress) && other.personal.equals(personal)
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (personal?.hashCode() ?: 0)
        result = 31 * result + (emailAddress?.hashCode() ?: 0)
        return result
    }

    /**
     * The search column is only filled here, so it reflects the address and name as they were when
     * this last ran. searchContactsForAccount matches against it.
     */
    fun initSearchHelper() {
        searchHelper = StringUtils.normalizeString(emailAddress) + StringUtils.normalizeString(personal)
    }

    // A name only replaces the stored one if its priority is not lower.
    fun setPersonal(personal: String?, priority: PersonalPriority) {
        if (!personal.isNullOrBlank()) {
            // Example: with a stored value of 2, an incoming ordinal of 2 replaces the name and an
            // ordinal of 1 is ignored. Any ordinal wins while the stored value is null.
            if (personalPriority == null || personalPriority!! <= priority.ordinal) {
                this.personal = personal
                this.personalPriority = priority.ordinal
            }
        }
    }

}
