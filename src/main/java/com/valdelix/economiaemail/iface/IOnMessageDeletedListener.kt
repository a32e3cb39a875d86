/*
 * Callback that reports an email has been deleted; it passes the Email.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnMessageDeletedListener {
    fun onMessageDeleted(email: Email)
}
