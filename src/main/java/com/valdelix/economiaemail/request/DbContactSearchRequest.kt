/*
 * Searches an account's contacts for a query on an IO thread and hands the list to the callback on
 * the main thread.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.db.ContactInbox
import com.valdelix.economiaemail.iface.IOnContactsCallback

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class DbContactSearchRequest(
    var callback: IOnContactsCallback?,
    val account: Account,
    val query: String
) : CoreRequest() {

    override fun start() {
        Observable.create<List<Contact>> { emitter ->
            val contacts = ContactInbox.searchContactsForAccount(account, query)
            // A null search result becomes an empty list, so the callback receives a list rather
            // than null.
            emitter.onNext(contacts ?: arrayListOf())
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { emails ->
                callback?.onContactsLoaded(emails)
            }
    }

    override fun pause() {
        // Clearing the callback only drops the result; the search keeps running because its
        // subscription is not stored.
        callback = null
    }
}
