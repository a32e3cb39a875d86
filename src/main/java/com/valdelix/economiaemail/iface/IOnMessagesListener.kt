/*
 * Follows one message load. The silent flag is passed through from start to completion, and the
 * loaded list comes with a separate mailsCount.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email
import java.util.ArrayList

interface IOnMessagesListener {
    fun onLoadingStarted(silent: Boolean)
    fun onLoadingComplete(silent: Boolean)
    fun onLoadingError(error: Throwable)
    fun onMessagesLoaded(data: ArrayList<Email>, mailsCount: Int)
}
