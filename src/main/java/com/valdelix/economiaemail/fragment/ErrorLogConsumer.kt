package com.valdelix.economiaemail.fragment

import io.reactivex.rxjava3.functions.Consumer
import timber.log.Timber

/**
 * Logs an error that occurred during the attachment fetch process
 */
internal data object ErrorLogConsumer: Consumer<Throwable> {

	override fun accept(error: Throwable) {
		// Failures are only logged and the user is shown nothing.
		Timber.e(error)
	}
}
