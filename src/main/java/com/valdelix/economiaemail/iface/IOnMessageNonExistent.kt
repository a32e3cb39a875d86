/*
 * Callback run when an email is found to be gone; it passes the Email.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnMessageNonExistent {
    fun onMessageDeleted(email: Email)
}
