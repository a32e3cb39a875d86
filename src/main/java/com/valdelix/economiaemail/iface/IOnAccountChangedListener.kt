/*
 * Callback that reports an account change, with a flag saying whether setup is done.
 */
package com.valdelix.economiaemail.iface

interface IOnAccountChangedListener {
    fun onAccountChanged(isSetup: Boolean)
}
