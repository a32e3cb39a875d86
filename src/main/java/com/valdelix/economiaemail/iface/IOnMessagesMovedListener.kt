/*
 * Returns the emails that were moved, or the error that stopped the move.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnMessagesMovedListener {
    fun onMessagesMoved(data: List<Email>)
    fun onMessageMovedError(error: Throwable)
}
