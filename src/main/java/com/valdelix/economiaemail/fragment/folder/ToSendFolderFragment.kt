package com.valdelix.economiaemail.fragment.folder

import android.os.Bundle
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.request.GetDbMessagesRequest

/**
 * The local folder of messages waiting to be sent. It exists only in the database, so its list is
 * read from there instead of from the server.
 */
class ToSendFolderFragment : BaseFolderDetailFragment() {
    companion object {
        fun newInstance(inboxFolder: InboxFolder): ToSendFolderFragment {
            return ToSendFolderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_FOLDER, inboxFolder)
                }
            }
        }
    }

    override fun getGemiusScreenID(): String = "to_send_folder"

    private fun loadFromDb(offset: Int, timeEmails: ArrayList<Email>?, time: Long, noLimit: Boolean) {
        val folder = inboxFolder ?: return
        val request = GetDbMessagesRequest(folder, dbListener(offset), timeEmails, time, noLimit)
        currentRequest = request
        runRequest(request)
    }

    override fun getMessages(forceReload: Boolean) {
        loadFromDb(0, null, 0L, false)
    }

    /**
     * The next page holds the emails older than the last one shown.
     */
    override fun getMoreMessages() {
        val last = adapter?.mItems?.lastOrNull()?.receivedDate ?: return
        loadFromDb(adapter?.itemCount ?: 0, ArrayList(adapter?.mItems.orEmpty()), last, false)
    }

    override fun reloadMessages() {
        stopRequests()
        setRefreshing(true)
        loadFromDb(0, null, 0L, true)
    }
}
