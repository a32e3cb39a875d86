/*
 * Callback run when an alias entry is clicked; it passes the clicked Alias.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Alias

interface IOnAliasInteractionListener {
    fun onAliasClicked(alias: Alias)
}
