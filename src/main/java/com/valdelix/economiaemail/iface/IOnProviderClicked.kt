/*
 * Single-method callback that is handed a provider as a String.
 */
package com.valdelix.economiaemail.iface

interface IOnProviderClicked {

    fun onProviderClicked(provider: String)

}
