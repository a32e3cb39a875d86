package com.valdelix.economiaemail.fragment

import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import timber.log.Timber

/**
 * Listener for logging a message when mark as spam operation succeeds
 */
internal class MarkAsSpamListener: IOnMessagesChangedListener {
	/**
	 * Success is only logged and nothing in the UI changes.
	 */
	override fun onSuccess() {
		Timber.i("Message marked as spam successfully")
	}

	/**
	 * Errors are ignored.
	 */
	override fun onError() { }
}
