package com.valdelix.economiaemail.fragment

import android.net.Uri

import com.valdelix.economiaemail.iface.IOnFileSelectedListener

/**
 * Passes each selected file on to the fragment.
 *
 * @property fragment parent that this listener is attached to.
 */
internal class NewMessageFragmentFileSelectedListener(
  private val fragment: NewMessageFragment
): IOnFileSelectedListener {
  override fun onFileSelected(uris: List<Uri>) {
    // Handles each uri in list order; an empty list does nothing.
    uris.forEach { onFileSelected(it) }
  }

  override fun onFileSelected(uri: Uri) {
    // Throws if the fragment is detached, since its context is then null.
    fragment.baseOnFileSelected(uri, fragment.context!!)
  }
}
