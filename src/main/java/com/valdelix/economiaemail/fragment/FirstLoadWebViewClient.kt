package com.valdelix.economiaemail.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valdelix.economiaemail.view.CustomWebView
import timber.log.Timber

/**
 * Initializes a web view with the email message content, becoming visible only after the first processed load of the view
 * @property firstLoad Whether this is the first time loading the email
 * @property externalSourcesAllowed Whether loading of external resources (images, predominantly) is allowed
 * @property fragment The fragment displaying the web view
 * @property webView Reference to the web view in the parent fragment
 */
class FirstLoadWebViewClient internal constructor(
	private val firstLoad: Boolean,
	private val externalSourcesAllowed: Boolean,
	private val fragment: MessageDetailFragment,
	private val webView: CustomWebView?
): WebViewClient() {

	/**
	 * In case that this WebView is loading for the first time (as in, contains any external resource, such as images),
	 * notify the user that these resources will not be available until user has clicked to add and blockNetworkLoad
	 * settings are turned off
	 */
	override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
		// data: URLs are inline content and never count as external. A null url does count,
		// because of "!= true". The button is shown and the block is applied only on a first load
		// with external sources disallowed.
		if (url?.startsWith("data") != true && firstLoad && !externalSourcesAllowed) {
			// shouldInterceptRequest runs off the UI thread, so view and settings changes are
			// posted to it.
			fragment.binding?.externalSourcesBtn?.post {
				fragment.binding?.externalSourcesBtn?.visibility = View.VISIBLE
			}
			webView?.post {
				webView.settings.blockNetworkLoads = !externalSourcesAllowed
				webView.settings.blockNetworkImage = !externalSourcesAllowed
			}
		}
		// The current request is not replaced; the default response is returned.
		return super.shouldInterceptRequest(view, url)
	}

	/**
	 * Switches the WebViewClient to a different instance if the content width (determined by the text block loaded)
	 * exceeds the screen size
	 */
	override fun onPageFinished(view: WebView?, url: String?) {
		super.onPageFinished(view, url)
		webView?.run {
			fragment.webViewLoadingSubject.onNext(false)
			// If the content is wider than the screen, the page reloads with overview mode and
			// wide viewport so it fits. The view stays hidden until that reload finishes.
			if (contentWidth > fragment.getScreenSize()) {
				settings.loadWithOverviewMode = true
				settings.useWideViewPort = true
				// The client is swapped before reload() so the reload's onPageFinished goes to
				// PostLoadWebViewClient and does not loop back here.
				webViewClient = PostLoadWebViewClient(fragment, this)
				reload()
			} else {
				visibility = View.VISIBLE
				// Content that fits is shown at once and the default client handles later loads.
				webViewClient = fragment.defaultClient
			}
		}
	}

	/**
	 * Logs an error if the webview receives an error from the server request
	 */
	override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
		super.onReceivedError(view, request, error)
		fragment.webViewLoadingSubject.onNext(false)
		Timber.w("Request loading failed: $error")
	}

	/**
	 * Starts a view intent when a user clicks a link to start a different URI source, such as a web browser app
	 * @param view Reference to the WebView running the client
	 * @param request The redirect request
	 */
	override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
		// Returning true keeps navigation out of the WebView and hands the link to an external
		// app; a link no app opens is still consumed. A null request loads normally.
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
