/*
 * Lifecycle observer that sets the delegate's cached binding to null when the observed owner is
 * destroyed, so the next read builds a fresh one.
 */
package com.valdelix.economiaemail.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ClearBindingObserver(private val delegate: FragmentViewBindingDelegate<*>) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        delegate.binding = null
    }
}
