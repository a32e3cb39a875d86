package com.valdelix.economiaemail.fragment.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.valdelix.economiaemail.event.NoInternetEvent
import com.valdelix.economiaemail.util.NetworkUtil
import org.greenrobot.eventbus.EventBus

/**
 * Base of every screen: inflates getLayoutId(), hands the new view to setupViews, and on each
 * resume puts getTitle() and getSubtitle() on the host's action bar and reports the screen.
 */
abstract class CoreFragment : Fragment() {

    protected val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    abstract fun getLayoutId(): Int

    abstract fun getTitle(): String

    open fun getSubtitle(): String? = null

    abstract fun getGemiusScreenID(): String

    open fun getGemiusAdditionalInfo(): String? = null

    /**
     * savedInstanceState is null on first creation.
     */
    abstract fun setupViews(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so returning from a screen above shows this screen's titles again.
        activity?.title = getTitle()
        (activity as? AppCompatActivity)?.supportActionBar?.subtitle = getSubtitle()
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, getGemiusScreenID())
            param(FirebaseAnalytics.Param.SCREEN_CLASS, javaClass.simpleName)
            getGemiusAdditionalInfo()?.let { param("additional_info", it) }
        }
    }

    /**
     * When there is no connection a NoInternetEvent is posted, so the host can warn the user.
     */
    fun isNetworkAvailable(): Boolean {
        val available = context?.let { NetworkUtil.isNetworkAvailable(it) } ?: false
        if (!available) {
            EventBus.getDefault().post(NoInternetEvent())
        }
        return available
    }
}
