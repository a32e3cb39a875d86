/*
 * Returns the unread count of labelled emails, or the error that stopped loading it.
 */
package com.valdelix.economiaemail.iface

interface IOnEmailsLabelCountLoaded {
    fun onEmailLabelsCountLoaded(unreadCount: Int)
    fun onEmailLabelsCountLoadedError(error: Throwable)
}
