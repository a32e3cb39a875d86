/*
 * Contract for a fragment to supply its title, subtitle and layout id, and to set up its views.
 */
package com.valdelix.economiaemail.iface

import android.os.Bundle

interface ICoreFragment {
    val title: String
    val subtitle: String
    val layoutId: Int
    fun setupViews(savedInstanceState: Bundle?)
}
