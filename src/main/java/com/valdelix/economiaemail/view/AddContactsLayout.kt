/*
 * A wrapping flex layout of AddContactView entries, tracked in an ordered list that must be kept
 * in step with the child views through addContactView and removeAndClearContactView. New contacts
 * go to the entry currently being edited or to the first entry without a contact. allContacts
 * gathers the contacts that are set, and onPause and onResume are forwarded to every entry.
 */
package com.valdelix.economiaemail.view

import android.content.Context
import android.util.AttributeSet

import com.google.android.flexbox.FlexboxLayout
import com.valdelix.economiaemail.db.Contact

import java.util.ArrayList

class AddContactsLayout : FlexboxLayout {
    private val contactViews: ArrayList<AddContactView> = ArrayList()

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun hasSubViews(): Boolean {
        return contactViews.isNotEmpty()
    }

    /**
     * Returns the first tracked view in MODE_EDITTEXT, or null if no view is being edited.
     */
    private fun getActivatedContactView(): AddContactView? {
        for (currContactView in contactViews) {
            if (currContactView.mode == AddContactView.AddContactMode.MODE_EDITTEXT) {
                return currContactView
            }
        }
        return null
    }

    /**
     * Does nothing if no view is being edited. hadContact is read before setContact, so
     * showContactViews fires contactAdded only when that view was empty.
     */
    fun setNewContact(contact: Contact) {
        val activeView = getActivatedContactView()
        activeView?.let {
            val hadContact = it.getContact() != null
            it.setContact(contact)
            it.showContactViews(contact, hadContact)
        }
    }

    /**
     * Returns the first view, in insertion order, that is in edit or default mode, meaning one
     * that is not showing a contact.
     */
    val lastViewWithoutContact: AddContactView? get() {
        for (currContactView in contactViews) {
            if (currContactView.mode == AddContactView.AddContactMode.MODE_EDITTEXT
                || currContactView.mode == AddContactView.AddContactMode.MODE_DEFAULT) {
                return currContactView
            }
        }
        return null
    }

    /**
     * Silently ignores the contact if every view already shows one. Otherwise it always notifies
     * the listener with contactAdded.
     */
    fun addNewContact(contact: Contact) {
        val contactView = lastViewWithoutContact
        if (contactView != null) {
            contactView.setNewContact(contact, true)
        }
    }

    /**
     * The focus listener is removed before the view is detached, so any focus loss during removal
     * does not validate or report on a discarded entry. Afterwards, the last remaining entry is
     * reopened for editing, prefilled with its email if it has a contact.
     */
    fun removeAndClearContactView(contactView: AddContactView) {
        contactView.removeFocusListener()
        contactViews.remove(contactView)
        removeView(contactView)
        if (hasSubViews()) {
            //get last view and show and focus the editText
            contactViews[contactViews.size - 1].toggleEditTextWithEmail()
        }
    }

    fun addContactView(contactView: AddContactView) {
        contactViews.add(contactView)
        addView(contactView)
    }

    /**
     * Views without a contact are skipped. The order follows the order in which the views were
     * added.
     */
    val allContacts: List<Contact> get() {
        val contactList = ArrayList<Contact>()
        for (contactView in contactViews) {
            val contact = contactView.getContact()
            if (contact != null) {
                contactList.add(contact)
            }
        }
        return contactList
    }

    /**
     * Keeps the first child view but drops every tracked contact view from the list, so
     * allContacts returns empty afterwards.
     */
    fun resetContacts() {
        if (childCount > 1) {
            //Remove all views without the first
            removeViews(1, childCount - 1)
        }
        contactViews.clear()
    }

    fun onPause() {
        for (contactView in contactViews) {
            contactView.onPause()
        }
    }

    fun onResume() {
        for (contactView in contactViews) {
            contactView.onResume()
        }
    }
}
