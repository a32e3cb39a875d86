/*
 * Receives contact-entry events: a contact added, a contact view removed, the text changing, and
 * editing ending.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.view.AddContactView

interface IOnContactChangedListener {
    fun contactAdded()
    fun onContactRemoved(contactView: AddContactView)
    fun onContactTextChanged(contactText: String)
    fun onContactEditEnded()
}
