package com.valdelix.economiaemail.fragment.folder

import android.os.Bundle
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.event.UnseenCountChangedEvent
import com.valdelix.economiaemail.iface.IOnMessagesListener
import com.valdelix.economiaemail.iface.IOnRequestProgressListener
import com.valdelix.economiaemail.iface.IOnUnseenMessagesListener
import com.valdelix.economiaemail.request.GetNewUnseenMessagesRequest
import com.valdelix.economiaemail.request.GetUnseenMessagesRequest
import com.valdelix.economiaemail.request.GetUnseenMessagesWithQuery
import com.valdelix.economiaemail.request.PolyfolderMsgsRequest
import com.valdelix.economiaemail.request.UnseenCountRequest
import com.valdelix.economiaemail.util.ViewUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * The unread view: unseen emails of all the folders that feed it. The list is read from the
 * database; the server is asked over IMAP for seen-state changes and unseen counts, and actions on
 * selected emails go over IMAP to each email's own folder.
 */
class UnseenFolderFragment : BaseFolderDetailFragment() {
    companion object {
        fun newInstance(inboxFolder: InboxFolder): UnseenFolderFragment {
            return UnseenFolderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_FOLDER, inboxFolder)
                }
            }
        }
    }

    override fun getGemiusScreenID(): String = "unseen_folder"

    /**
     * A server change to a seen flag reloads the first page from the database.
     */
    private val newUnseenListener = object : IOnMessagesListener {
        override fun onLoadingStarted(silent: Boolean) {
            if (!silent) setRefreshing(true)
        }

        override fun onLoadingComplete(silent: Boolean) {
            setRefreshing(false)
        }

        override fun onLoadingError(error: Throwable) {
            Timber.w(error)
            setRefreshing(false)
        }

        override fun onMessagesLoaded(data: ArrayList<Email>, mailsCount: Int) {
            if (data.isNotEmpty()) {
                loadFromDb(0, null, 0L, false)
            }
        }
    }

    /**
     * Once the counts are fresh, the drawer is told to show them.
     */
    private val unseenCountListener = object : IOnRequestProgressListener {
        override fun onRequestStart() {}

        override fun onRequestSuccess() {}

        override fun onRequestFailed() {}

        override fun onRequestEnd() {
            EventBus.getDefault().post(UnseenCountChangedEvent())
        }
    }

    private fun loadFromDb(offset: Int, timeEmails: ArrayList<Email?>?, time: Long, noLimit: Boolean) {
        val request = GetUnseenMessagesRequest(dbListener(offset), timeEmails, time, noLimit)
        currentRequest = request
        runRequest(request)
    }

    /**
     * The first page comes from the database; the server is asked as well for emails marked
     * unread there.
     */
    override fun getMessages(forceReload: Boolean) {
        loadFromDb(0, null, 0L, false)
        runRequest(GetNewUnseenMessagesRequest(Account.getActiveAccount(), newUnseenListener, context))
    }

    /**
     * The next page holds the unseen emails older than the last one shown. Search results come
     * in one piece, so there is no next page while a query is active.
     */
    override fun getMoreMessages() {
        if (!textChangedSubject.value.isNullOrBlank()) return
        val last = adapter?.mItems?.lastOrNull()?.receivedDate ?: return
        loadFromDb(adapter?.itemCount ?: 0, ArrayList<Email?>(adapter?.mItems.orEmpty()), last, false)
    }

    /**
     * Pull to refresh: the whole unseen list is read again, and the server is asked for seen-state
     * changes and fresh unseen counts.
     */
    override fun reloadMessages() {
        stopRequests()
        setRefreshing(true)
        loadFromDb(0, null, 0L, true)
        runRequest(GetNewUnseenMessagesRequest(Account.getActiveAccount(), newUnseenListener, context))
        runRequest(UnseenCountRequest(unseenCountListener))
    }

    override fun searchMessages(query: String) {
        stopRequests()
        setRefreshing(true)
        val request = GetUnseenMessagesWithQuery(object : IOnUnseenMessagesListener {
            override fun onMessagesRequestResult(messages: List<Email>) {
                currentSearchRequest = null
                setRefreshing(false)
                adapter?.updateItems(ArrayList(messages), 0)
                toggleNoMessagesWrapperIfNeeded()
            }
        }, query)
        currentSearchRequest = request
        runRequest(request)
    }

    override fun markMessagesReadAction(markAsRead: Boolean) {
        // Marking unread leaves the email in this view, which the folder request handles.
        if (!markAsRead) {
            super.markMessagesReadAction(markAsRead)
            return
        }
        runPolyfolderAction(PolyfolderMsgsRequest.ActionType.MARK_READ, null)
    }

    override fun moveMessagesAction(folder: InboxFolder) {
        runPolyfolderAction(PolyfolderMsgsRequest.ActionType.MOVE, folder)
    }

    override fun markMessagesSpamAction() {
        runPolyfolderAction(PolyfolderMsgsRequest.ActionType.SPAM, null)
    }

    /**
     * Each action takes the selected emails out of the unread view once the server has it.
     */
    private fun runPolyfolderAction(type: PolyfolderMsgsRequest.ActionType, targetFolder: InboxFolder?) {
        val emails = adapter?.selectedItems?.filterNotNull()
        if (emails.isNullOrEmpty()) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.emails_not_selected))
            return
        }
        runRequest(PolyfolderMsgsRequest(type, ArrayList(emails), targetFolder, object : IOnRequestProgressListener {
            override fun onRequestStart() {
                setRefreshing(true)
            }

            override fun onRequestSuccess() {
                emails.forEach { adapter?.removeEmail(it) }
                adapter?.clearMultiSelectionMode()
                EventBus.getDefault().post(UnseenCountChangedEvent())
            }

            override fun onRequestFailed() {
                view?.let { ViewUtil.showSnackBar(it, getString(R.string.simple_error)) }
            }

            override fun onRequestEnd() {
                setRefreshing(false)
            }
        }))
    }
}
