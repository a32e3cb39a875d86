/*
 * Checks the server for unseen mail in the account's unread-view folders and reports at most one
 * new email to the callback. On an io thread it gets a connected IMAP store for the account. It
 * opens each folder read-only, runs FlagsStateCustomCommand on it and keeps the first non-null
 * Email returned, then issues ExtendedListProtocolCommand against the default folder. On the main
 * thread the list, with nulls removed, goes to onMessagesLoaded, throwables reaching the
 * subscriber go to onLoadingError, and completion goes to onLoadingComplete. pause() drops the
 * callback so later results are ignored.
 */
package com.valdelix.economiaemail.request

import android.content.Context
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.extensions.onSafeError
import com.valdelix.economiaemail.iface.IOnMessagesListener
import com.valdelix.economiaemail.imap.ExtendedListProtocolCommand
import com.valdelix.economiaemail.imap.FlagsStateCustomCommand
import com.valdelix.economiaemail.imap.IMAPSessionHandler
import com.sun.mail.imap.IMAPFolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class GetNewUnseenMessagesRequest(
    private val account: Account?,
    var callback: IOnMessagesListener?,
    val context: Context?,
) : CoreRequest() {
    override fun start() {
        callback?.onLoadingStarted(false)
        // With no account there is nothing to query, so loading is reported finished at once
        // without touching the network.
        if (account == null) {
            callback?.onLoadingComplete(false)
        } else {
            val observable = Observable.create<ArrayList<Email?>> { emitter ->
                try {
                    val store = IMAPSessionHandler.handlerInstance.getConnectedStore(account)
                    val unreadFolders: List<InboxFolder> =
                        InboxFolder.getFoldersForUnreadFolder(account)
                    val emails: ArrayList<Email?> = ArrayList()
                    val folderIterator = unreadFolders.iterator()
                    var updatedEmail: Email?
                    while (folderIterator.hasNext()) {
                        val folder = folderIterator.next()
                        val current = store.getFolder(folder.fullName)
                                as IMAPFolder
                        // READ_ONLY opens the folder without write access, so this check changes
                        // nothing in it.
                        current.open(javax.mail.Folder.READ_ONLY)
                        updatedEmail = current.doCommand(
                            FlagsStateCustomCommand(
                                folder
                            )
                        ) as Email?
                        // only the first email found is reported
                        if (updatedEmail != null && emails.isEmpty()) {
                            emails.add(updatedEmail)
                        }
                        // Each folder is closed before the next one is opened, so at most one is
                        // open on the store at a time.
                        current.close()
                    }
                    val defaultFolder = store.defaultFolder as IMAPFolder
                    val folders: List<InboxFolder> =
                        defaultFolder.doCommand(ExtendedListProtocolCommand(account)) as List<InboxFolder>
                    val folderIterator2 = folders.iterator()

                    while (folderIterator2.hasNext()) {
                        val current = folderIterator2.next()

                    }
                    emitter.onNext(emails)
                } catch (e: Throwable) {
                    emitter.onSafeError(account, e)
                } finally {
                    // Runs on both the success and the error path, so the store obtained from
                    // getConnectedStore is handed back to closeStore in either case.
                    IMAPSessionHandler.handlerInstance.closeStore(account)
                }
                emitter.onComplete()
            }
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list: ArrayList<Email?> ->
                    callback?.onMessagesLoaded(list.filterNotNullTo(ArrayList()), 0)
                }, { th ->
                    callback?.onLoadingError(th)
                }, {
                    callback?.onLoadingComplete(false)
                })
        }
    }

    override fun pause() {
        callback = null
    }
}
