/*
 * Turns an already inflated view into its MessageDetailFragmentBinding, as a stateless singleton
 * function.
 */
package com.valdelix.economiaemail.fragment

import android.view.View
import com.valdelix.economiaemail.databinding.MessageDetailFragmentBinding

/**
 * Binds views to the fragment
 */
internal object MessageDetailBinder: (View) -> MessageDetailFragmentBinding {
	override fun invoke(view: View): MessageDetailFragmentBinding = MessageDetailFragmentBinding.bind(view)
}
