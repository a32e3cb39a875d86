/*
 * Callback for the end of the beta interaction; it takes no arguments.
 */
package com.valdelix.economiaemail.iface

interface IOnBetaInteractionListener {
    fun onBetaFinish()
}
