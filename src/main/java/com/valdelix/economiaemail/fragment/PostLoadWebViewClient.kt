package com.valdelix.economiaemail.fragment

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valdelix.economiaemail.view.CustomWebView

/**
 * Webview client used for the reload after wide viewport and overview mode have been enabled; once the page
 * has finished loading it shows the webview and restores the default client
 */
class PostLoadWebViewClient internal constructor(
	private val fragment: MessageDetailFragment,
	private val webView: CustomWebView?
): WebViewClient() {

	override fun onPageFinished(view: WebView?, url: String?) {
		super.onPageFinished(
			view,
			url
		)
		fragment.webViewLoadingSubject.onNext(false)
		// Restoring the default client stops later loads from re-entering this post-reload path.
		webView?.webViewClient = fragment.defaultClient
		// The view is shown only after the rescaled reload has finished.
		webView?.visibility = View.VISIBLE
	}
}
