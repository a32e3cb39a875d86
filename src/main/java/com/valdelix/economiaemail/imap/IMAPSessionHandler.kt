package com.valdelix.economiaemail.imap

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.util.MailConstants
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.IMAPStore
import java.util.Properties
import javax.mail.Folder
import javax.mail.Session

/**
 * Keeps one connected IMAP store per account and the folders opened on it. A folder stays open
 * until every owner that opened it has closed it, and a store is closed only when none of its
 * folders is still open and every thread that took it has closed it.
 */
class IMAPSessionHandler private constructor() {

    private class OpenedFolder(val accountEmail: String?, val folder: IMAPFolder, val owners: MutableList<Any>)

    private val stores = HashMap<String?, IMAPStore>()
    private val openedFolders = HashMap<Long?, OpenedFolder>()
    private val storeUsers = HashMap<String?, MutableSet<Thread>>()

    /**
     * Reuses the account's store while it is connected; otherwise logs in with the account's
     * email and password. Over SSL on port 993 unless a port is set, which means plain IMAP.
     */
    @Synchronized
    fun getConnectedStore(account: Account): IMAPStore {
        storeUsers.getOrPut(account.email) { HashSet() }.add(Thread.currentThread())
        stores[account.email]?.takeIf { it.isConnected }?.let { return it }
        val port = System.getProperty(PORT_PROPERTY)
        val protocol = if (port == null) MailConstants.PROTOCOL_NAME else PLAIN_PROTOCOL_NAME
        val props = Properties()
        props[MailConstants.PROTOCOL_KEY] = protocol
        val store = Session.getInstance(props).getStore(protocol) as IMAPStore
        store.connect(System.getProperty(HOST_PROPERTY, DEFAULT_HOST), port?.toInt() ?: DEFAULT_PORT,
            account.email, account.password)
        stores[account.email] = store
        return store
    }

    /**
     * The folder is opened read-write on first use; later owners share the already open folder.
     */
    @Synchronized
    fun getOpenedFolder(folder: InboxFolder, account: Account, owner: Any): IMAPFolder {
        openedFolders[folder.id]?.takeIf { it.folder.isOpen }?.let {
            it.owners.add(owner)
            return it.folder
        }
        val imapFolder = getFolder(folder, account)
        imapFolder.open(Folder.READ_WRITE)
        openedFolders[folder.id] = OpenedFolder(account.email, imapFolder, mutableListOf(owner))
        return imapFolder
    }

    /**
     * The server folder with the folder's full name, not opened.
     */
    @Synchronized
    fun getFolder(folder: InboxFolder, account: Account): IMAPFolder {
        return getConnectedStore(account).getFolder(folder.fullName) as IMAPFolder
    }

    /**
     * Drops one opening by owner; the last one closes the folder without expunging.
     */
    @Synchronized
    fun closeFolder(folder: InboxFolder, owner: Any) {
        val opened = openedFolders[folder.id] ?: return
        opened.owners.remove(owner)
        if (opened.owners.isEmpty()) {
            openedFolders.remove(folder.id)
            if (opened.folder.isOpen) opened.folder.close(false)
        }
    }

    @Synchronized
    fun closeStore(account: Account) {
        val users = storeUsers[account.email]?.apply { remove(Thread.currentThread()) }
        if (!users.isNullOrEmpty() || openedFolders.values.any { it.accountEmail == account.email }) return
        stores.remove(account.email)?.close()
    }

    companion object {
        private const val HOST_PROPERTY = "economiaemail.imapHost"
        private const val PORT_PROPERTY = "economiaemail.imapPort"
        private const val DEFAULT_HOST = "mailapi.mail-portal.example"
        private const val DEFAULT_PORT = 993
        private const val PLAIN_PROTOCOL_NAME = "imap"

        @JvmField
        val handlerInstance = IMAPSessionHandler()

        @JvmStatic
        fun getHandlerInstance(): IMAPSessionHandler = handlerInstance
    }
}
