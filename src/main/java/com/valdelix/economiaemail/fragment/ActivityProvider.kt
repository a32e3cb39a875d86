package com.valdelix.economiaemail.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Supplies the activity the fragment is attached to
 */
internal class ActivityProvider(
	private val fragment: Fragment
): () -> FragmentActivity {

	/**
	 * This throws IllegalStateException if the fragment is not attached.
	 */
	override fun invoke(): FragmentActivity = fragment.requireActivity()

}
