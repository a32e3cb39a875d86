/*
 * Callback run when a label is clicked; it passes the clicked Label.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Label

interface IOnLabelsClickListener {
    fun onLabelClicked(label: Label)
}
