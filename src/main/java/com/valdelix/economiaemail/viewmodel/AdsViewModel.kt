/*
 * Decides whether an ad may be shown by combining debounced ad requests with the didomiLoaded flag
 * and a rolling per-interval limit read from remote config. Timestamps of shown ads are kept in
 * preferences: didShowAd appends one, and each evaluation drops the expired ones. Nothing is
 * emitted until both requestAd and didomiLoaded have emitted at least once, because combineLatest
 * needs a value from each.
 */
package com.valdelix.economiaemail.viewmodel

import androidx.lifecycle.ViewModel
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.helper.EmailPreferences
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

class AdsViewModel(private val sharedPreferences: EmailPreferences) : ViewModel() {
    
    private val remoteConfig = Firebase.remoteConfig
    /**
     * Each request is evaluated only after 3 s with no newer request, so a burst of requests leads
     * to one decision.
     */
    val requestAd: BehaviorSubject<Unit> = BehaviorSubject.create()
    private val _shouldShowAd: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * The getter builds a new Flowable on each access; with LATEST, a slow consumer receives only
     * the newest decision.
     */
    val shouldShowAd: Flowable<Boolean>
        get() = _shouldShowAd.toFlowable(BackpressureStrategy.LATEST)
    val didomiLoaded: BehaviorSubject<Boolean> = BehaviorSubject.create()
    
    init {
        // Defaults are set first so the limit keys have values even if the fetch below fails,
        // which is only logged.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Timber.i("Config fetch and activation successful")
                } else {
                    Timber.w("Config fetch failed: ${task.exception?.message}")
                }
            }
        // Only show an ad once Didomi is loaded and the remote-configured limit of ads per interval isn't reached
        Observable.combineLatest(
            requestAd.debounce(3000, TimeUnit.MILLISECONDS),
            didomiLoaded.distinctUntilChanged(),
            { _, didomiLoaded ->
                val rawSavedAdIntervals = sharedPreferences.adsViewedTimes
                // Minutes converted to milliseconds: for example, 60 gives 60 * 60 * 1000 =
                // 3,600,000 ms.
                val intervalForLimitsInMillis = remoteConfig.getDouble("sas_ads_limit_interval") * 60 * 1000
                val maxNumberOfInterval = remoteConfig.getDouble("sas_ads_limit_count")
                val now = Date()
                val validSavedAdIntervals = rawSavedAdIntervals
                    .filter { now.time - it.time < intervalForLimitsInMillis }
                // Writing back the pruned list keeps stored timestamps from growing past one
                // interval.
                sharedPreferences.adsViewedTimes = validSavedAdIntervals.toMutableList()
                // For example, a limit of 3 with 2 timestamps still in the interval gives 2 < 3.0,
                // so the ad is allowed once didomiLoaded is true.
                didomiLoaded && validSavedAdIntervals.size < maxNumberOfInterval
            }
        )
            .subscribe(_shouldShowAd)
        
    }
    
    /**
     * This must be called after each shown ad, or the limit above never counts it.
     */
    fun didShowAd() {
        val rawIntervalsForAdsViewedTimes = sharedPreferences.adsViewedTimes
        rawIntervalsForAdsViewedTimes
            .add(Date())
        sharedPreferences.adsViewedTimes = rawIntervalsForAdsViewedTimes
    }
    
    fun saveRequest(consent: String) {
        sharedPreferences.consentRequest = consent
    }
}
