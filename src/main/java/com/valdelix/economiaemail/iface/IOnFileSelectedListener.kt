/*
 * Receives a chosen file. There are two overloads: one for a single Uri and one for a list of
 * Uris.
 */
package com.valdelix.economiaemail.iface

import android.net.Uri

interface IOnFileSelectedListener {
    fun onFileSelected(uri: Uri)
    fun onFileSelected(uri: List<Uri>)
}
