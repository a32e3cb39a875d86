package com.valdelix.economiaemail.view.extensions

import android.widget.EditText

/**
 * Change whether this EditText is editable and whether it's clickable and
 * can be focussed.
 */
fun EditText.setEditable(editable: Boolean) {
    // Both focus flags are cleared so neither a touch nor the keyboard can focus it.
    isFocusable = editable
    isFocusableInTouchMode = editable
    isClickable = editable
}
