/*
 * Checks under Robolectric that a load reports nothing until the main looper runs, and then
 * reports only through onDefaultLoaded, with fcid() 0. It also checks that a second load resets
 * isDefaultLoaded and fcid() before its page has loaded.
 */
package com.ralnoro.ia.android.sdk

import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AbstractAdTest {

    @Test
    fun aLoadedPageIsReportedThroughTheDelegate() {
        val ad = Ad(RuntimeEnvironment.getApplication())
        val heard = mutableListOf<String>()
        val delegate = object : AdDelegate() {
            override fun onLoaded(ad: AbstractAd) {
                heard.add("loaded ${ad.fcid()}")
            }

            override fun onDefaultLoaded(ad: AbstractAd) {
                heard.add("default ${ad.fcid()}")
            }
        }
        ad.setDelegate(delegate)
        // Makes the Robolectric WebView run its client's page-started and page-finished callbacks
        // for the loads that follow, as a successful load would.
        shadowOf(ad.webView).performSuccessfulPageLoadClientCallbacks()

        ad.load(AdRequest(mapOf("site" to "aplikace")))
        // The delegate is called through the main looper, so right after load nothing has been
        // heard yet.
        assertEquals(emptyList<String>(), heard)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("default 0"), heard)
        assertTrue(ad.isDefaultLoaded)
        assertFalse(ad.isLoaded)

        // A new request clears the last result until its page has loaded.
        ad.load(AdRequest(mapOf("site" to "aplikace")))
        assertFalse(ad.isDefaultLoaded)
        assertNull(ad.fcid())
    }
}
