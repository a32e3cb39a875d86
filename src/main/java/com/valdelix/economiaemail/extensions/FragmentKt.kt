/*
 * Property delegate factory: the returned delegate runs viewBindingFactory on the fragment's
 * current view and caches the result.
 */
package com.valdelix.economiaemail.extensions

import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T): FragmentViewBindingDelegate<T>
        = FragmentViewBindingDelegate(this, viewBindingFactory)
