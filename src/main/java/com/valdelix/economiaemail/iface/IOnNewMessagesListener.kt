/*
 * Callback that receives loaded Email lists or the Throwable that stopped loading.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnNewMessagesListener {

    fun onMessagesLoaded(messages: List<Email>)

    fun onLoadingError(e: Throwable)

}
