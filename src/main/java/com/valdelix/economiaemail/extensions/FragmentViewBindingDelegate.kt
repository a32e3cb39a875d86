package com.valdelix.economiaemail.extensions

import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import timber.log.Timber

/**
 * Caches the binding of the fragment's current view; a view made again after the back stack gets a
 * new one. The observers clear it when that view is destroyed and in onDestroy.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
        val fragment: Fragment,
        val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T?> {

    internal var binding: T? = null

    init {
        fragment.lifecycle.addObserver(ClearBindingObserver(this))
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? {
        binding?.takeIf { it.root === fragment.view }?.let { return it }

        // Reading viewLifecycleOwner throws IllegalStateException when the fragment has no view.
        // That case returns null instead of crashing.
        try {
            if (!fragment.viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) return null
        } catch (e: IllegalStateException) {
            Timber.w(e)
            return null
        }

        val view = thisRef.requireView()
        fragment.viewLifecycleOwner.lifecycle.addObserver(ClearBindingObserver(this))
        return viewBindingFactory(view).also { binding = it }
    }
}
