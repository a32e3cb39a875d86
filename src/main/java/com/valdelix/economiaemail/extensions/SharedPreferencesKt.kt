/*
 * Runs the block on one Editor, then calls apply(), which writes asynchronously.
 */
package com.valdelix.economiaemail.extensions

import android.content.SharedPreferences

fun SharedPreferences.edit(func: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.func()
    editor.apply()
}
