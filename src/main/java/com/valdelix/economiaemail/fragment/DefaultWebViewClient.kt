package com.valdelix.economiaemail.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Default implementation of the WebViewClient invoked to perform whatever tasks occur after the WebView has been displayed
 * on the attached fragment (as opposed to the custom webview client set up before it is displayed)
 * @property fragment The fragment to which the webview has been attached and displays the content (an message detail fragment)
 */
class DefaultWebViewClient internal constructor(
	private val fragment: MessageDetailFragment
): WebViewClient() {

	/**
	 * Stop the loading indicator display when page has finished loading
	 */
	override fun onPageFinished(view: WebView?, url: String?) {
		super.onPageFinished(view, url)
		// Emitting false hides the loading indicator for every finished load, not only the first.
		fragment.webViewLoadingSubject.onNext(false)
	}

	/**
	 * If there is an error with page loading, just hide the progress indicator
	 */
	override fun onReceivedError(
		view: WebView?,
		request: WebResourceRequest?,
		error: WebResourceError?
	) {
		super.onReceivedError(
			view,
			request,
			error
		)
		// The indicator is cleared on error too, so a failed load does not leave it spinning.
		fragment.webViewLoadingSubject.onNext(false)
	}

	/**
	 * Starts a view intent when a user clicks a link to start a different URI source, such as a web browser app
	 * @param view Reference to the WebView running the client
	 * @param request The redirect request
	 */
	override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
		// Returning true stops the WebView from navigating, so links open in an external app. A
		// detached fragment, or a link no app opens, drops the intent but still consumes the link.
		// A null request falls back to default loading.
		return if (request != null) {
			val intent = Intent(Intent.ACTION_VIEW, request.url)
			try {
				fragment.context?.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
			}
			true
		} else false
	}
}
