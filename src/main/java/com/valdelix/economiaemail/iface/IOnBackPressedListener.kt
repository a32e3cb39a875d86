/*
 * Lets a component handle a back press; it returns a Boolean to the caller.
 */
package com.valdelix.economiaemail.iface

interface IOnBackPressedListener {
    fun onBackPressed(): Boolean
}
