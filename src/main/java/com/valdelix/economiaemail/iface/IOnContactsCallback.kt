/*
 * Callback that delivers the list of contacts once it has been loaded.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Contact

interface IOnContactsCallback {
    fun onContactsLoaded(contacts: List<Contact>)
}
