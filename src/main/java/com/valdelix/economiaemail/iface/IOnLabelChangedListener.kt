/*
 * Returns the label after a successful change, or the error if the change failed.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Label

interface IOnLabelChangedListener {
    fun onSuccess(label: Label)
    fun onError(e: Throwable)
}
