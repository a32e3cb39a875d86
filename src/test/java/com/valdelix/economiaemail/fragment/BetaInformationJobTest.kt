/*
 * Checks the beta information screen across three starts. The first log-in goes straight to the
 * inbox. The next start shows the beta screen, whose link opens the testing page for the app's
 * package and whose continue button leads to the inbox. A third start skips the screen.
 */
package com.valdelix.economiaemail.fragment

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.fragment.folder.FolderDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BetaInformationJobTest : AppTest() {

    @Test
    fun betaInformationIsShownOnceAndLinksToLeaving() {
        val first = logIn()
        waitUntil("inbox") { first.shown is FolderDetailFragment }

        val activity = startApp()
        waitUntil("beta information") { activity.shown is BetaInformationFragment }
        val leave = activity.findViewById<TextView>(R.id.leaveBetaTextView)!!
        // The leave link is the first URLSpan in the text, and clicking it directly starts the
        // view intent.
        val link = (leave.text as Spanned).getSpans(0, leave.text.length, URLSpan::class.java).first()
        link.onClick(leave)
        val opened = shadowOf(activity).nextStartedActivity!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://play.google.com/apps/testing/${activity.packageName}", opened.dataString)

        activity.findViewById<View>(R.id.continueButton)!!.performClick()
        waitUntil("inbox after beta") { activity.shown is FolderDetailFragment }

        // After continue has been tapped once, starting again must not show the beta screen.
        val again = startApp()
        waitUntil("inbox without beta") { again.shown is FolderDetailFragment }
    }
}
