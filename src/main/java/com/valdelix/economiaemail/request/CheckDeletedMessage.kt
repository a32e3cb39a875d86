/*
 * Holds an email and a non-existence callback for a folder request typed to a Boolean result;
 * start reaches doWork through CoreFolderRequest.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessageNonExistent

import io.reactivex.rxjava3.disposables.Disposable

class CheckDeletedMessage(
    folder: InboxFolder,
    val email: Email,
    val callback: IOnMessageNonExistent
) : CoreFolderRequest<Boolean>(folder) {

    override fun pause() {
    }

    override fun doWork(): Disposable? {
        return null
    }
}
