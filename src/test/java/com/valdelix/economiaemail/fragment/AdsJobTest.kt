/*
 * Checks the banner ad limit across the message list and the message detail. The test seeds one ad
 * view from a minute ago, then sees and closes a banner on each screen, and each shown banner adds
 * one time to the stored list. With three views inside the hour, going back to the list makes no
 * ad request and leaves the container hidden.
 */
package com.valdelix.economiaemail.fragment

import android.view.View
import androidx.core.view.isVisible
import com.ralnoro.ia.android.sdk.Ad
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import com.valdelix.economiaemail.fragment.folder.messageList
import com.valdelix.economiaemail.helper.EmailPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

class AdsJobTest : AppTest() {

    /** Waits for the screen's ad request, lets the page load, and closes the banner it shows. */
    private fun seeAndCloseBanner(screen: View) {
        val ad = screen.findViewById<Ad>(R.id.adView)!!
        // The ad's web view has been given data once the request has gone out. Finishing the page
        // load by hand is what lets the container show.
        waitUntil("ad request") { shadowOf(ad.webView).lastLoadDataWithBaseURL != null }
        shadowOf(ad.webView).webViewClient.onPageFinished(ad.webView, null)
        val container = screen.findViewById<View>(R.id.adContainer)!!
        waitUntil("banner") { container.isVisible }
        screen.findViewById<View>(R.id.closeAdButton)!!.performClick()
        assertFalse(container.isVisible)
    }

    @Test
    fun theListAndTheDetailShowTheBannerUntilTheLimitIsReached() {
        val preferences = EmailPreferences(RuntimeEnvironment.getApplication())
        // One view a minute ago, so the two banners below bring the count to three.
        preferences.adsViewedTimes = mutableListOf(Date(System.currentTimeMillis() - 60_000))
        val activity = logIn()
        waitUntil("inbox") { activity.shown is FolderDetailFragment }
        val list = activity.messageList()
        waitUntil("messages") { (list.adapter?.itemCount ?: 0) > 0 }

        seeAndCloseBanner(activity.shown!!.requireView())
        assertEquals(2, preferences.adsViewedTimes.size)

        rowTexts(list, R.id.subjectTxt)
        // Opens the first message in the list to reach the detail screen and its own banner.
        list.getChildAt(0).findViewById<View>(R.id.itemWrapper)!!.performClick()
        waitUntil("message detail") { activity.shown is MessageDetailFragment }
        seeAndCloseBanner(activity.shown!!.requireView())
        assertEquals(3, preferences.adsViewedTimes.size)

        // Three ads within the hour: back in the list no further ad is requested.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("inbox again") { activity.shown is FolderDetailFragment }
        val back = System.currentTimeMillis()
        // Lets over four seconds of clock time pass, so a late ad request would have shown up
        // before the checks below.
        waitUntil("the request to settle") { System.currentTimeMillis() - back > 4_000 }
        val screen = activity.shown!!.requireView()
        assertNull(shadowOf(screen.findViewById<Ad>(R.id.adView)!!.webView).lastLoadDataWithBaseURL)
        assertFalse(screen.findViewById<View>(R.id.adContainer)!!.isVisible)
        assertEquals(3, preferences.adsViewedTimes.size)
    }
}
