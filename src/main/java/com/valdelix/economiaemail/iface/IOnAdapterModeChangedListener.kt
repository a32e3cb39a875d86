/*
 * Receives list adapter events: a mode switch, changes to several items, or one email's selection
 * changing.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.enums.AdapterMode

interface IOnAdapterModeChangedListener {
    fun onModeChanged(mode: AdapterMode)
    fun onMultipleItemsChanged()
    fun onEmailSelectionChanged(email: Email)
}
