/*
 * Returns the loaded labels, or the error that stopped the loading.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Label

interface IOnLabelsLoaded {
    fun onLabelsLoaded(labels: List<Label>)
    fun onError(e: Throwable)
}
