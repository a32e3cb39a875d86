/*
 * Reads unseen emails for the active account from the local database and passes them, without
 * nulls, to the listener on the main thread. start() picks one of three queries: all unread-folder
 * emails when noLimit is set, one page of PAGE_SIZE when time is 0, and a time-bounded load
 * otherwise. Each query runs on an io thread, and pause() clears the listener so a late result is
 * dropped. The time-bounded path removes emails already held in timeEmails, then pages backwards
 * by received date until it holds limit emails or no older unseen email exists.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnUnseenMessagesListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class GetUnseenMessagesRequest(
    var onUnseenMessagesListener: IOnUnseenMessagesListener?,
    val timeEmails: ArrayList<Email?>?,
    val time: Long,
    val noLimit: Boolean,
) : CoreRequest() {

    override fun start() {
        // noLimit is checked first, so time is ignored whenever noLimit is true.
        if (noLimit) {
            getMessagesDbNoLimit()
        } else if (time == 0L) {
            getMessagesDb()
        } else {
            getMessagesDbByTime(time)
        }
    }

    override fun pause() {
        onUnseenMessagesListener = null
    }

    fun getMessagesDbNoLimit() {
        Observable.create<ArrayList<Email?>> {
            val emails: ArrayList<Email?> = ArrayList()
            val account = Account.activeAccount!!
            emails.addAll(Email.getAllForUnreadFolder(account))
            it.onNext(emails)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails.filterNotNull())
            }
    }

    fun getMessagesDb() {
        Observable.create<ArrayList<Email?>> {
            val emails: ArrayList<Email?> = ArrayList()
            val account = Account.activeAccount!!
            emails.addAll(Email.getEmailsForUnreadFolderWithLimit(account, InboxFolder.PAGE_SIZE))
            it.onNext(emails)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails.filterNotNull())
            }
    }

    fun getMessagesDbByTime(time: Long) {
        Observable.create<ArrayList<Email?>> {

            val emails: ArrayList<Email?> = ArrayList()
            // The limit never drops below one page: a count of 3 against a page size of 20 gives
            // 20, while a count of 45 gives 45.
            val limit = Math.max(Email.unseencountOfEmailsForTime(time), InboxFolder.PAGE_SIZE)
            var account = Account.activeAccount!!
            emails.addAll(Email.getEmailsForUnreadFolderWithLimitByTime(account, limit, time))

            if (timeEmails != null)
                for (current in timeEmails)
                    // Emails the caller already has are removed here, which can leave fewer than
                    // limit and start the paging loop below.
                    emails.remove(current)

            // keep loading older unseen emails until the limit is reached
            if (emails.isNotEmpty()) {
                var lastReceivedDate: Long = emails[emails.size - 1]!!.receivedDate!!
                // The last element is taken as the oldest so far, and subtracting 1 from its date
                // asks only for strictly older emails so it is not fetched again.
                while (emails.size < limit && Email.olderUnseenExists(lastReceivedDate - 1)) {
                    account = Account.activeAccount!!
                    val nextWave = Email.getEmailsForUnreadFolderWithLimitByTime(
                        account,
                        limit - emails.size, lastReceivedDate - 1
                    )
                    emails.addAll(nextWave)

                    lastReceivedDate = emails[emails.size - 1]!!.receivedDate!!
                }
            }

            it.onNext(emails)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { emails ->
                onUnseenMessagesListener?.onMessagesRequestResult(emails.filterNotNull())
            }
    }
}
