package com.valdelix.economiaemail.fragment

import android.view.KeyEvent
import android.view.View
import android.widget.ViewSwitcher

import androidx.recyclerview.widget.RecyclerView

import com.valdelix.economiaemail.adapter.ContactAdapter
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.iface.IOnContactChangedListener
import com.valdelix.economiaemail.iface.IOnContactsCallback
import com.valdelix.economiaemail.request.DbContactSearchRequest
import com.valdelix.economiaemail.view.AddContactView
import com.valdelix.economiaemail.view.AddContactsLayout

/**
 * Listener for contact view changes.
 *
 * Responsible for adding contact view to view hierarchy and searching contacts while the address is typed.
 *
 * @property parent layout in which the contact views are placed
 * @property recycler view for fast contact searching.
 * @property progressView displayed while searching for contacts.
 * @property fragment parent to this [EmptyContactChangedListener].
 * @property switcher reset to its first child when the search ends.
 */
internal class EmptyContactChangedListener(
  private val parent: AddContactsLayout,
  private val recycler: RecyclerView,
  private val progressView: View,
  private val fragment: NewMessageFragment,
  private val switcher: ViewSwitcher
): IOnContactChangedListener {
  override fun onContactRemoved(contactView: AddContactView) {
    // The last contact view is kept and only has its add button toggled, so one input always
    // remains.
    if (parent.childCount > 1) {
      parent.removeView(contactView)
    } else {
      contactView.toggleAddBtn()
    }
  }
  override fun onContactEditEnded() {
    // Suggestions are hidden once editing ends.
    recycler.visibility = View.GONE
  }

  override fun contactAdded() {
    progressView.visibility = View.GONE
    // Throws if the fragment is detached, since its context is then null.
    val contactView = AddContactView(fragment.context!!)

    contactView.setEdtOnKeyListener(
      View.OnKeyListener { _, keyCode, keyEvent ->
        // Only the key-down counts: the key-up of the Delete that erased the last character
        // finds the field empty too.
        if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN) {
          // Delete on an empty field removes the whole contact view, not just a character.
          if (contactView.isEdtEmpty()) {
            parent.removeAndClearContactView(contactView)
          }
        }
        // Returning false lets the key event continue, so Delete still edits text normally.
        return@OnKeyListener false
      }
    )

    contactView.setOnContactChangedListener(this)
    parent.addContactView(contactView)
  }

  override fun onContactTextChanged(email: String) {
    // Pending searches are cancelled on every change, including when the text is cleared.
    fragment.cancelContactRequests()

    if (email.isNotEmpty()) {
      val callback = object: IOnContactsCallback{
        override fun onContactsLoaded(contacts: List<Contact>) {
          val items = ArrayList<Contact>()

          switcher.displayedChild = 0

          progressView.visibility = View.GONE

          for (contact in contacts) {
            items.add(contact)
          }

          // An empty result hides the list instead of showing an empty one.
          if (items.isEmpty()) {
            recycler.visibility = View.GONE
          } else {
            recycler.visibility = View.VISIBLE
            (recycler.adapter as ContactAdapter).setItems(items)
          }
        }
      }

      // Throws if no account is selected.
      fragment.runContactRequest(
        DbContactSearchRequest(callback, fragment.selectedAccount!!, email))
    } else {
      // Empty text resets the switcher and hides progress and suggestions without searching.
      switcher.displayedChild = 0
      progressView.visibility = View.GONE
      recycler.visibility = View.GONE
    }
  }
}
