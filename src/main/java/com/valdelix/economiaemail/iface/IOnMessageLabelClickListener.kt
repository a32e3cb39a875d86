/*
 * Callback for a click on an email's label; it passes the email and a position.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnMessageLabelClickListener {
    fun onMessageLabelClick(email: Email, pos: Int)
}
