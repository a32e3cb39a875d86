/*
 * Callback for an email click. The adapter position defaults to -1 when the caller leaves it out.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnMessageClickListener {
    fun onMessageClick(email: Email, adapterPosition: Int = -1)
}
