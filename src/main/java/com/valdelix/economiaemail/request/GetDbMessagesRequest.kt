/*
 * Loads a folder's emails from the database on an IO thread and delivers them to the listener on
 * the main thread. start picks one of three queries: every email by date, a date-sorted page, or a
 * page anchored at a time from which the caller's already held emails are removed and the gap is
 * refilled with older ones. pause clears the listener so a later result is dropped, and errors are
 * only logged.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnUnseenMessagesListener

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.math.max

import timber.log.Timber

class GetDbMessagesRequest(
    val folder: InboxFolder,
    var onUnseenMessagesListener: IOnUnseenMessagesListener?,
    val timeEmails: ArrayList<Email>?,
    val time: Long,
    val noLimit: Boolean
) : CoreRequest() {


    override fun start() {
        // noLimit takes precedence over time, and a time of 0 means the query has no anchor.
        if (noLimit) {
            getMessagesDbNoLimit(folder)
        } else {
            if (time == 0L) getMessagesDb(folder)
            else getMessagesDbByTime(folder, time)
        }
    }

    override fun pause() {
        onUnseenMessagesListener = null
    }

    private fun getMessagesDbNoLimit(folder: InboxFolder) {
        Observable.create<List<Email>> { emitter ->
            val emails = arrayListOf<Email>()
            emails.addAll(folder.emailsDateSort())
            emitter.onNext(emails)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails)
            }, { Timber.e(it) })
    }


    private fun getMessagesDb(folder: InboxFolder) {
        Observable.create<List<Email>> { emitter ->
            val emails = arrayListOf<Email>()
            emails.addAll(folder.emailsDateSortWithLimit())
            emitter.onNext(emails)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails)
            }, { Timber.e(it) })
    }

    private fun getMessagesDbByTime(folder: InboxFolder, time: Long) {
        Observable.create<List<Email>> { emitter ->
            val emails = arrayListOf<Email>()
            // The page holds at least PAGE_SIZE emails, or more when more match the time; if
            // PAGE_SIZE were 20 and 30 emails matched, count would be 30.
            val count = max(folder.countOfEmailsByTime(time), InboxFolder.PAGE_SIZE)
            emails.addAll(folder.emailsDateSortWithLimit(time, count))
            // Emails the caller already holds are dropped by equality, which can leave the list
            // short of count.
            timeEmails?.forEach {
                emails.remove(it)
            }
            // Keep loading older emails until the page is full or none are left
            if (emails.isNotEmpty()) {
                // The last entry is the oldest loaded so far; a null receivedDate throws inside
                // create, and that exception reaches the error handler and is logged.
                var last = emails[emails.size - 1].receivedDate!!
                while (emails.size < count && folder.hasOlderThan(last - 1)) {
                    // Asking for dates before last - 1 skips the boundary email already loaded;
                    // for example, with count 20 and 15 emails left, this requests 5 more.
                    emails.addAll(folder.emailsDateSortWithLimit(last - 1, count - emails.size))
                    last = emails[emails.size - 1].receivedDate!!
                }
            }
            emitter.onNext(emails)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails)
            }, { Timber.e(it) })
    }
}
