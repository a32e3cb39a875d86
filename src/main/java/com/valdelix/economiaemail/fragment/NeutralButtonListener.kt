package com.valdelix.economiaemail.fragment

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

/**
 * Neutral button listener for the back-press alert dialog: dismisses it and resumes the fragment.
 */
internal class NeutralButtonListener(
  private val builder: AlertDialog.Builder,
  private val fragment: NewMessageFragment
): DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
    // Calls the fragment's onResume directly after dismissing, so its resume logic runs again.
    fragment.onResume()
  }
}
