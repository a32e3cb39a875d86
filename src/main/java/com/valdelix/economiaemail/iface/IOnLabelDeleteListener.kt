/*
 * Callback asking for the given label to be deleted.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Label

interface IOnLabelDeleteListener {
    fun onLabelDelete(label: Label)
}
