/*
 * Callback run when a contact is clicked; it passes the clicked Contact.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Contact

interface IOnContactClickedListener {
    fun onContactClicked(contact: Contact)
}
