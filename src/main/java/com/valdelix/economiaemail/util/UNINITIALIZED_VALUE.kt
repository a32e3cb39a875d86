/*
 * A sentinel that tells an unset lazy value apart from a stored null.
 */
package com.valdelix.economiaemail.util

object UNINITIALIZED_VALUE
