package com.valdelix.economiaemail.db

import android.content.Context
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.model.Folder
import com.valdelix.economiaemail.util.FolderUtil
import java.io.Serializable

/**
 * A mail folder of an account. The folders of an account form a tree under its main folder, which
 * is never shown. systemName tells the special folders apart; the "to_send" folder exists only
 * locally.
 */
@Table(name = InboxFolder.TABLE_NAME)
class InboxFolder() : DeepModel(), Serializable {

    @Column(name = COLUMN_SERVER_ID)
    var serverID: String? = null

    @Column(name = COLUMN_NAME)
    var name: String? = null

    /**
     * The name with the full names of the parents before it, for example "Work/Reports".
     */
    @Column(name = COLUMN_FULL_NAME)
    var fullName: String? = null

    @Column(name = COLUMN_SYSTEM_NAME)
    var systemName: String? = null

    @Column(name = COLUMN_ACCOUNT, index = true, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    var account: Account? = null

    @Column(name = COLUMN_PARENT_FOLDER, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    var parentFolder: InboxFolder? = null

    @Column(name = COLUMN_IS_SUBFOLDER)
    var isSubfolder: Boolean = false

    @Column(name = COLUMN_MENU_ORDER)
    var menuOrder: Int? = null

    @Column(name = COLUMN_MSG_COUNT)
    var msgCount: Int? = null

    @Column(name = COLUMN_UNSEEN_COUNT)
    var unseenCount: Int = 0

    @Column(name = COLUMN_LAST_EMAIL_REFRESH_TIME)
    var lastEmailRefreshTime: Long = 0L

    @Column(name = COLUMN_MAX_UID)
    var maxUid: Long? = null

    @Column(name = COLUMN_NEXT_UID)
    var nextUid: Long? = null

    @Column(name = COLUMN_HIGHEST_MODE_SEQ)
    var highestModeSeq: Long? = null

    /**
     * Filled by FolderUtil.structureFolders, not stored.
     */
    var subFolders: ArrayList<InboxFolder> = ArrayList()

    /**
     * Every folder with a systemName is one of the default folders.
     */
    val isDefault: Boolean
        get() = systemName != null

    val isDrafts: Boolean
        get() = systemName == FolderUtil.DRAFTS

    val isJunk: Boolean
        get() = systemName == FolderUtil.SPAM

    val isTrash: Boolean
        get() = systemName == FolderUtil.TRASH

    val isSent: Boolean
        get() = systemName == FolderUtil.SENT

    val isToSend: Boolean
        get() = systemName == FolderUtil.TO_SEND

    /**
     * The msgIds of the stored emails of this folder.
     */
    val emailServerIDs: List<String>
        get() = Email.getEmails(id!!).mapNotNull { it.msgId }

    constructor(name: String?, systemName: String?, account: Account?, parentFolder: InboxFolder?, isSubfolder: Boolean) : this() {
        this.name = name
        this.systemName = systemName
        this.account = account
        this.parentFolder = parentFolder
        this.isSubfolder = isSubfolder
        fullName = if (isSubfolder && parentFolder != null) "${parentFolder.fullName}/$name" else name
    }

    /**
     * Takes the server's id, name, system name and counts. The place in the tree is set by the
     * caller.
     */
    fun updateWithFolder(folder: Folder) {
        serverID = folder.id
        name = folder.folderName
        systemName = folder.system
        msgCount = folder.count
        unseenCount = folder.unread.toInt()
    }

    /**
     * Counts again the unseen emails of the account outside the folders the unread view ignores.
     */
    fun updateUnread() {
        val acc = account ?: return
        var select = Select().from(Email::class.java)
            .where("${Email.COLUMN_SEEN} = ? AND ${Email.COLUMN_ACCOUNT} = ?", false, acc.id)
        getFolderIgnoredByUnread(acc).forEach {
            select = select.and("${Email.COLUMN_FOLDER} != ?", it.id)
        }
        unseenCount = select.count()
    }

    /**
     * Removes the stored emails and their files.
     */
    fun deleteEmails(context: Context?) {
        Email.deleteEmailsForFolder(id!!, context)
    }

    override fun deleteAdditional(context: Context?) {
        id?.let { Email.deleteEmailsForFolder(it, context) }
    }

    /**
     * All emails of the folder with their recipients, attachments and labels.
     */
    fun emails(): List<Email> {
        return getMany(Email::class.java, Email.COLUMN_FOLDER).onEach { it.initRelationships() }
    }

    /**
     * All emails of the folder, newest first, without their relationships.
     */
    fun emailsDateSort(): List<Email> {
        return Email.getEmails(id!!)
    }

    /**
     * The newest emails received at or before time.
     */
    fun emailsDateSortWithLimit(time: Long = Long.MAX_VALUE, limit: Int = PAGE_SIZE): List<Email> {
        return Email.getEmails(id!!, limit, time)
    }

    fun countOfEmailsByTime(time: Long): Int {
        return Email.countOfEmailsForTime(id!!, time)
    }

    fun hasOlderThan(time: Long): Boolean {
        return Email.olderExists(time, id!!)
    }

    companion object {
        const val TABLE_NAME = Constants.TN_INBOX_FOLDER

        const val COLUMN_SERVER_ID = "serverID"
        const val COLUMN_NAME = "name"
        const val COLUMN_FULL_NAME = "fullName"
        const val COLUMN_SYSTEM_NAME = "systemName"
        const val COLUMN_ACCOUNT = "inboxAccount"
        const val COLUMN_PARENT_FOLDER = "parentFolder"
        const val COLUMN_IS_SUBFOLDER = "isSubfolder"
        const val COLUMN_MENU_ORDER = "menuOrder"
        const val COLUMN_MSG_COUNT = "msgCount"
        const val COLUMN_UNSEEN_COUNT = "unseenCount"
        const val COLUMN_LAST_EMAIL_REFRESH_TIME = "lastEmailRefreshTime"
        const val COLUMN_MAX_UID = "maxUid"
        const val COLUMN_NEXT_UID = "nextUid"
        const val COLUMN_HIGHEST_MODE_SEQ = "highestModeSeq"

        /**
         * serverID of the root folder of each account.
         */
        const val MAIN_FOLDER_ID = "mainInboxFolder_)_"

        const val PAGE_SIZE = 20

        val all: List<InboxFolder>
            get() = Select().from(InboxFolder::class.java).execute()

        fun folder(id: Long): InboxFolder? {
            return Select().from(InboxFolder::class.java).where("Id = ?", id).executeSingle()
        }

        fun folder(fullName: String, account: Account? = Account.getActiveAccount()): InboxFolder? {
            return Select().from(InboxFolder::class.java)
                .where("$COLUMN_FULL_NAME = ? AND $COLUMN_ACCOUNT = ?", fullName, account?.id)
                .executeSingle()
        }

        /**
         * The folders shown in the menu (all but the main folder), in menu order.
         */
        fun getByOrder(account: Account? = Account.getActiveAccount()): List<InboxFolder> {
            return Select().from(InboxFolder::class.java)
                .where("$COLUMN_ACCOUNT = ? AND $COLUMN_PARENT_FOLDER IS NOT NULL", account?.id)
                .orderBy("$COLUMN_MENU_ORDER ASC")
                .execute()
        }

        /**
         * The folders that exist on the server, in menu order.
         */
        fun getServerFoldersByOrder(account: Account): List<InboxFolder> {
            return getByOrder(account).filter { !it.isToSend }
        }

        /**
         * Drafts, junk, trash and the local to-send folder.
         */
        fun getFolderIgnoredByUnread(account: Account): List<InboxFolder> {
            return getByOrder(account).filter { it.isDrafts || it.isJunk || it.isTrash || it.isToSend }
        }

        fun getFoldersForUnreadFolder(account: Account): List<InboxFolder> {
            return getServerFoldersByOrder(account).filter { !it.isDrafts && !it.isJunk && !it.isTrash }
        }

        /**
         * The unread view's entry: not stored, no parent and an empty fullName.
         */
        fun getUnreadFolder(context: Context, account: Account): InboxFolder {
            return InboxFolder(context.getString(R.string.unread_folder), null, account, null, false).apply {
                fullName = ""
                updateUnread()
            }
        }

        fun getMainForAccount(account: Account): InboxFolder? {
            return Select().from(InboxFolder::class.java)
                .where("$COLUMN_ACCOUNT = ? AND $COLUMN_SERVER_ID = ?", account.id, MAIN_FOLDER_ID)
                .executeSingle()
        }

        private fun system(account: Account?, systemName: String): InboxFolder? {
            return Select().from(InboxFolder::class.java)
                .where("$COLUMN_ACCOUNT = ? AND $COLUMN_SYSTEM_NAME = ?", account?.id, systemName)
                .executeSingle()
        }

        fun inbox(account: Account? = Account.getActiveAccount()) = system(account, FolderUtil.INBOX)

        fun getIncomingForAccount(account: Account) = inbox(account)

        fun trash(account: Account? = Account.getActiveAccount()) = system(account, FolderUtil.TRASH)

        fun spam(account: Account? = Account.getActiveAccount()) = system(account, FolderUtil.SPAM)

        fun spamTrash(account: Account) = spam(account)

        fun drafts(account: Account) = system(account, FolderUtil.DRAFTS)

        fun toSend(account: Account) = system(account, FolderUtil.TO_SEND)
    }
}
