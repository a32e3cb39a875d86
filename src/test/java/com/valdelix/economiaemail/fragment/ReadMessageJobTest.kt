/*
 * Covers reading a message. The detail shows the body in its WebView and marks the message seen on
 * the server, and remote content stays blocked until the user allows it. A notification intent
 * carrying a local email id opens the message directly, and a failed download reaches every caller
 * that joined it. A body with '#' and '%' is shown whole, and an unresolvable link leaves the page
 * in place. Page content is read back through shownPage from the WebView shadow's last loadData
 * call.
 */
package com.valdelix.economiaemail.fragment

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.iface.IOnMessageDetailLoadedListener
import com.valdelix.economiaemail.request.api.MessageDetailRequest
import com.valdelix.economiaemail.request.util.EmailDownloadRequestHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReadMessageJobTest : MessageJobBase() {

    @Test
    fun tappingARowShowsTheBodyMarksItSeenAndLoadsRemoteContentOnRequest() {
        val activity = logIn()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Oběd v pátek?" }
        // The message starts unseen, so the later seen check shows that opening it changed the
        // flag.
        assertFalse(message.seen)

        val detail = openMessage(activity, message.subject)
        val view = detail.requireView()
        val web = detail.requireView().findViewById<android.webkit.WebView>(R.id.webView)!!
        assertEquals(message.subject, view.findViewById<android.widget.TextView>(R.id.subjectTxt)!!.text.toString())
        // The body is polled from the last loadData because it arrives after the detail is shown.
        waitUntil("body") { shownPage(web)?.contains(message.body) == true }
        waitUntil("seen on the server") { server.store().message(SEEDED_EMAIL, message.id).seen }

        // The page asks for a remote image: it is blocked and the button offers to load it.
        val external = view.findViewById<View>(R.id.externalSourcesBtn)!!
        // Calls the client's interception hook directly with a remote URL, as the page would when
        // it requests an image.
        shadowOf(web).webViewClient.shouldInterceptRequest(web, "https://images.example.org/logo.png")
        waitUntil("remote content blocked") { external.visibility == View.VISIBLE && web.settings.blockNetworkLoads }

        external.performClick()
        // Allowing remote content lifts both the network and image blocks and hides the button,
        // and the body is still shown.
        waitUntil("remote content allowed") { !web.settings.blockNetworkLoads && !web.settings.blockNetworkImage }
        assertEquals(View.GONE, external.visibility)
        assertTrue(shownPage(web)!!.contains(message.body))
    }

    @Test
    fun aNotificationIntentOpensTheMessage() {
        val first = logIn()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Víkend u babičky" }
        // The message must be in the local database first, since the intent carries its local id,
        // not the server's.
        waitUntil("message stored") { Email.getEmail(message.id) != null }
        first.finish()
        val local = Email.getEmail(message.id)!!

        // An intent with an emailId extra, like one from a notification, opens that message's
        // detail when the app starts.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("emailId", local.id!!)
        val activity = startApp(intent)
        passBetaInformation(activity)
        waitUntil("detail from the notification") { activity.shown is MessageDetailFragment }
        val web = (activity.shown as MessageDetailFragment).requireView().findViewById<android.webkit.WebView>(R.id.webView)!!
        waitUntil("body") { shownPage(web)?.contains(message.body) == true }
        waitUntil("seen on the server") { server.store().message(SEEDED_EMAIL, message.id).seen }
    }

    @Test
    fun aFailedDownloadReachesEveryCallerThatJoinedIt() {
        val activity = logIn()
        val message = server.store().messages(SEEDED_EMAIL, "inbox").first { it.subject == "Výpis z účtu za březen" }
        waitUntil("message stored") { Email.getEmail(message.id) != null }
        val local = Email.getEmail(message.id)!!
        // Removing the message on the server, under the store's lock, makes its download fail.
        synchronized(server.store()) { server.store().account(SEEDED_EMAIL).messages.remove(message.id) }
        // Records which callers received onLoadingError; the test needs both 1 and 2 in it.
        val failed = mutableListOf<Int>()
        fun load(caller: Int) = EmailDownloadRequestHandler.runRequest(local.id!!,
            MessageDetailRequest(local, activity, false, true, object : IOnMessageDetailLoadedListener {
                override fun onMessageDetail(email: Email) {}
                override fun onLoadingError(error: Throwable) { failed.add(caller) }
            }, false))
        // The second load joins the first one's download.
        load(1)
        // Started before the first load can finish, so it joins the download already running for
        // the same email id.
        load(2)
        waitUntil("second caller told") { 2 in failed }
        // Caller 1 is checked once caller 2 has been seen, so the failure must have reached both
        // listeners.
        assertTrue(1 in failed)
    }

    @Test
    fun aBodyWithHashAndPercentShowsWholeAndALinkNoAppOpensLeavesTheMessage() {
        // Holds '#', '%' and an already escaped URL, all of which carry meaning inside a data:
        // URL.
        val body = "Barva #336699, sleva 100 %, odkaz https://example.org/?q=a%20b"
        server.store().deliver(SEEDED_EMAIL, "Eva <eva@example.org>", "Slevy", body)
        val detail = openMessage(logIn(), "Slevy")
        val web = detail.requireView().findViewById<WebView>(R.id.webView)!!
        // shownPage cuts a non-base64 page at the first '#', so the whole body comes back only if
        // the app escapes '#' or loads base64.
        waitUntil("body") { shownPage(web)?.contains(body) == true }

        // No installed app opens the tapped link, before the page has loaded and after.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // A main-frame GET request, made with a user gesture, for a scheme no app handles.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("x-unknown:offer")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A true result means the WebView does not navigate to the link itself, and the call
        // returning shows that no exception escaped.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        // Marks the page as loaded, after which the same link must be handled the same way.
        shadowOf(web).webViewClient.onPageFinished(web, null)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
    }

    /** The page a WebView shows for its last loadData: base64-decoded, or else decoded as a data: URL, which ends at a '#'. */
    private fun shownPage(web: WebView): String? = shadowOf(web).lastLoadData?.let {
        // base64 data is decoded straight to text; any other data is treated as URL-encoded.
        if (it.encoding == "base64") String(Base64.decode(it.data, Base64.DEFAULT))
        else Uri.decode(it.data.substringBefore('#'))
    }
}
