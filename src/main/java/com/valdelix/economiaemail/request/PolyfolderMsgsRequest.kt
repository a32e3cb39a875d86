/*
 * Runs one batch action over a list of stored emails on an io thread and reports to the listener
 * on the main thread. start picks the path by action type: MARK_READ only marks the emails read,
 * MOVE only moves them, and DELETE and SPAM first mark every email read and then chain into a move
 * to the trash or spam folder. For each email the source folder is opened, used and then closed
 * together with that account's store.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnRequestProgressListener
import com.valdelix.economiaemail.imap.IMAPSessionHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.mail.Flags
import timber.log.Timber

class PolyfolderMsgsRequest(val type: ActionType,
                            val list: ArrayList<Email>,
                            val targetFolder: InboxFolder?,
                            var callback: IOnRequestProgressListener?) : CoreRequest() {

    enum class ActionType {
        MOVE, DELETE, SPAM, MARK_READ
    }

    override fun start() {
        // onRequestStart is sent before any check, so a missing target folder still yields start,
        // failed and end, in that order.
        callback?.onRequestStart()
        when (type) {
            ActionType.MOVE -> {
                // A null targetFolder fails at once without touching the server.
                targetFolder?.let { moveMsgs(it) } ?: run {
                    callback?.onRequestFailed()
                    callback?.onRequestEnd()
                }
            }
            ActionType.DELETE -> {
                InboxFolder.trash()?.let {
                    // The move starts once marking has ended, so the two never share a folder or
                    // store, and the listener hears one outcome.
                    markRead(it)
                } ?: run {
                    // If no trash folder is found, the request fails without marking anything.
                    callback?.onRequestFailed()
                    callback?.onRequestEnd()
                }
            }
            ActionType.SPAM -> {
                InboxFolder.spam()?.let {
                    markRead(it)
                } ?: run {
                    callback?.onRequestFailed()
                    callback?.onRequestEnd()
                }
            }
            // No moveTo is passed here, so markRead reports success and end itself.
            ActionType.MARK_READ -> markRead()
        }
    }

    /**
     * callback is a var so that pause can drop it; any running work carries on, but its results
     * then reach no listener.
     */
    override fun pause() {
        callback = null
    }

    private fun moveMsgs(folder: InboxFolder) {
        // A throw inside this lambda goes to the error callback and stops the loop at that email,
        // so emails that were already moved stay moved.
        Observable.create<Boolean> { emit ->
            for (item in list) {
                if (item != null) {
                    try {
                        // The finally block releases the folder and the store for each email, even
                        // when the lookup or the move throws.
                        val sourceFolder = IMAPSessionHandler.getHandlerInstance().getOpenedFolder(item.folder!!, item.account!!, this)
                        val targetFolder = IMAPSessionHandler.getHandlerInstance().getFolder(folder, item.account!!)

                        // msgId holds the UID as text; when the lookup yields null, the email is
                        // skipped.
                        sourceFolder.getMessageByUID(item.msgId!!.toLong())?.let { msg ->
                            sourceFolder.moveMessages(arrayOf(msg), targetFolder)
                        }
                    } finally {
                        IMAPSessionHandler.getHandlerInstance().closeFolder(item.folder!!, this)
                        IMAPSessionHandler.getHandlerInstance().closeStore(item.account!!)
                    }
                }
            }
            emit.onNext(true)
            emit.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            callback?.onRequestSuccess()
        }, {
            Timber.w(it)
            callback?.onRequestFailed()
        }) {
            callback?.onRequestEnd()
        }
    }

    /**
     * With moveTo, the emails are moved there once all are marked, and the move reports the outcome.
     */
    private fun markRead(moveTo: InboxFolder? = null) {
        Observable.create<Boolean> { emit ->
            for (item in list) {
                if (item != null) {
                    try {
                        val sourceFolder = IMAPSessionHandler.getHandlerInstance().getOpenedFolder(item.folder!!, item.account!!, this)
                        // The server flag is set before the local record is saved; when no message
                        // matches the UID, only the local record is marked seen.
                        sourceFolder.getMessageByUID(item.msgId!!.toLong())?.setFlag(Flags.Flag.SEEN, true)
                        item.seen = true
                        item.save()
                    } catch (e: Exception) {
                        Timber.w(e)
                        // The exception is logged and then rethrown so that it still reaches the
                        // error callback.
                        throw e
                    } finally {
                        IMAPSessionHandler.getHandlerInstance().closeFolder(item.folder!!, this)
                        IMAPSessionHandler.getHandlerInstance().closeStore(item.account!!)
                    }
                }
            }
            emit.onNext(true)
            emit.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // With moveTo set, success is left for the move to report, so the listener hears
            // success at most once.
            if (moveTo == null) callback?.onRequestSuccess()
        }, {
            callback?.onRequestFailed()
        }) {
            // An error skips this block, so a failed marking never starts the move.
            moveTo?.let { moveMsgs(it) } ?: callback?.onRequestEnd()
        }
    }
}
