/*
 * Callbacks for when an account in a list is clicked or deleted.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Account

interface IOnAccountInteractionListener {
    fun onAccountClicked(account: Account)
    fun onAccountDeleted(account: Account)
}
