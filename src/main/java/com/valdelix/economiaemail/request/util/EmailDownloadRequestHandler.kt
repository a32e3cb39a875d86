package com.valdelix.economiaemail.request.util

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessageDetailLoadedListener
import com.valdelix.economiaemail.request.api.MessageDetailRequest

/**
 * Keeps at most one detail request per database id, so repeated loads of the same email share one
 * download.
 */
class EmailDownloadRequestHandler {
    companion object {
        val runningRequests = HashMap<Long, MessageDetailRequest>()

        fun runRequest(dbId: Long, request: MessageDetailRequest){
            val listener = object : IOnMessageDetailLoadedListener{
                val childListener = request.onMessageDetailLoadedListener
                // Captured before the map entry is replaced, so a caller already waiting on an
                // earlier request still gets the email or the error.
                val oldListener = runningRequests[dbId]?.onMessageDetailLoadedListener

                override fun onMessageDetail(email: Email) {
                    childListener?.onMessageDetail(email)
                    oldListener?.onMessageDetail(email)
                    runningRequests.remove(dbId)
                }

                override fun onLoadingError(error: Throwable) {
                    childListener?.onLoadingError(error)
                    oldListener?.onLoadingError(error)
                    runningRequests.remove(dbId)
                }

            }

            // Reuse the running request unless this one needs attachments the running one does not load
            if(runningRequests.containsKey(dbId) &&
                (!request.withAttachments || runningRequests[dbId]?.withAttachments == true)){
                // The running request's listener is swapped for this wrapper, which also calls the
                // listener it replaced, so both callers are notified.
                runningRequests[dbId]?.onMessageDetailLoadedListener = listener
                return
            }else{
                request.onMessageDetailLoadedListener = listener
                // The earlier request is paused before the new one replaces it in the map.
                runningRequests[dbId]?.pause()
                runningRequests[dbId] = request
                request.start()
            }
        }

        fun cancelRequest(dbId: Long){
            runningRequests[dbId]?.pause()
            runningRequests.remove(dbId)
        }
    }
}
