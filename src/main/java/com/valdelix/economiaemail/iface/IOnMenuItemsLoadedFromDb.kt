/*
 * A fun interface, so a lambda can receive the menu items loaded from the database.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.helper.HamburgerMenuItem

fun interface IOnMenuItemsLoadedFromDb {
    fun onItemsAreLoaded(hamburgerMenuItems: List<HamburgerMenuItem>)
}
