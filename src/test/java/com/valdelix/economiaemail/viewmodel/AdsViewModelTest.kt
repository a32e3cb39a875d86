/*
 * Drives AdsViewModel through its subjects and records each shouldShowAd answer. With consent not
 * loaded a request gives false, and consent loading later gives true without a new request. With
 * three stored views, the one older than the hour is dropped and one more ad is allowed; after
 * didShowAd the next request gives false.
 */
package com.valdelix.economiaemail.viewmodel

import com.valdelix.economiaemail.AppTest
import com.valdelix.economiaemail.helper.EmailPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

class AdsViewModelTest : AppTest() {

    private val preferences by lazy { EmailPreferences(RuntimeEnvironment.getApplication()) }

    /**
     * A copy-on-write list, so subscriber appends and the test's reads need no lock.
     */
    private fun answersOf(model: AdsViewModel): List<Boolean> =
        CopyOnWriteArrayList<Boolean>().also { answers -> model.shouldShowAd.subscribe { answers.add(it) } }

    @Test
    fun noAdIsShownUntilTheConsentSdkIsReady() {
        val model = AdsViewModel(preferences)
        val answers = answersOf(model)

        model.requestAd.onNext(Unit)
        // The request comes first and consent false after it; the only answer is false.
        model.didomiLoaded.onNext(false)
        waitUntil("an answer") { answers.isNotEmpty() }
        assertEquals(listOf(false), answers)

        // No new request is sent: consent turning true on its own yields the second answer, true.
        model.didomiLoaded.onNext(true)
        waitUntil("a second answer") { answers.size == 2 }
        assertEquals(listOf(false, true), answers)
    }

    /** The bundled defaults allow 3 ads within 60 minutes. */
    @Test
    fun adsStopOnceTheLimitFallsWithinTheInterval() {
        val now = System.currentTimeMillis()
        // Views at 120, 50 and 1 minute ago: only the last two fall within 60 minutes, so two of
        // the three count and one more ad is still allowed.
        preferences.adsViewedTimes = mutableListOf(Date(now - 2 * 60 * 60_000), Date(now - 50 * 60_000), Date(now - 60_000))
        val model = AdsViewModel(preferences)
        val answers = answersOf(model)

        model.didomiLoaded.onNext(true)
        model.requestAd.onNext(Unit)
        waitUntil("an answer") { answers.isNotEmpty() }
        assertEquals(listOf(true), answers)
        // The view older than the interval has been removed from the stored list, not merely
        // skipped.
        assertEquals(2, preferences.adsViewedTimes.size)

        // After didShowAd the same kind of request is expected to give false, as three views now
        // fall within the hour.
        model.didShowAd()
        model.requestAd.onNext(Unit)
        waitUntil("a second answer") { answers.size == 2 }
        assertEquals(listOf(true, false), answers)
    }
}
