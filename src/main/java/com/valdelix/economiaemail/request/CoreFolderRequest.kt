/*
 * Base for requests bound to one InboxFolder; start runs the subclass's doWork and ignores the
 * Disposable it returns.
 */
package com.valdelix.economiaemail.request

import com.valdelix.economiaemail.db.InboxFolder

import io.reactivex.rxjava3.disposables.Disposable

abstract class CoreFolderRequest<T>(val folder: InboxFolder) : CoreRequest() {

    override fun start() {
        doWork()
    }

    abstract fun doWork(): Disposable?
}
