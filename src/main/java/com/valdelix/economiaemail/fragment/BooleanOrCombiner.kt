package com.valdelix.economiaemail.fragment

import io.reactivex.rxjava3.functions.BiFunction

/**
 * Combines two Boolean values into the OR result of both
 */
internal data object BooleanOrCombiner : BiFunction<Boolean, Boolean, Boolean> {

	/**
	 * This yields false only when both inputs are false.
	 */
	override fun apply(first: Boolean, second: Boolean): Boolean {
		return when {
			first || second -> true
			else -> false
		}
	}
}
