/*
 * Stores a few app-wide flags, a counter, a consent string and a list of ad view times in the
 * default SharedPreferences. Each getter reads its key on every call and falls back to false, 0,
 * an empty list or null when the key is absent. Each setter writes just that one key. The ad times
 * are kept as a single JSON string, so a changed list is saved only when it is assigned back.
 */
package com.valdelix.economiaemail.helper

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import java.util.Date

class EmailPreferences(context: Context) {
    companion object {
        private const val PERMISSONS_ASKED = "permissionAsked"
        private const val APP_IN_FOREGROUND = "appInForeground"
        private const val NOTIFICATION_COUNT = "NotifCount"
        private const val BETA_INFO_SHOWN = "BetaInfoShown"
        private const val ADS_SHOWN_TIMES = "AdsShownTimes"
        private const val CONSENT_REQUEST = "ConsentRequest"
        /**
         * A single Gson instance in the companion object is shared by every EmailPreferences
         * object for the list conversion.
         */
        private val gson = Gson()
    }

    private val mPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var permissionAsked: Boolean
        get() = mPreferences.getBoolean(PERMISSONS_ASKED, false)
        set(value) {
            val editor = mPreferences.edit()
            editor.putBoolean(PERMISSONS_ASKED, value)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // the next get already sees the new value.
            editor.apply()
        }

    var appInForeground: Boolean
        get() = mPreferences.getBoolean(APP_IN_FOREGROUND, false)
        set(value) {
            val editor = mPreferences.edit()
            editor.putBoolean(APP_IN_FOREGROUND, value)
            editor.apply()
        }

    var notificationCount: Int
        get() = mPreferences.getInt(NOTIFICATION_COUNT, 0)
        set(value) {
            val editor = mPreferences.edit()
            editor.putInt(NOTIFICATION_COUNT, value)
            editor.apply()
        }

    var betaInfoShown: Boolean
        get() = mPreferences.getBoolean(BETA_INFO_SHOWN, false)
        set(value) {
            val editor = mPreferences.edit()
            editor.putBoolean(BETA_INFO_SHOWN, value)
            editor.apply()
        }

    var adsViewedTimes: MutableList<Date>
        get() {
            val adsShownTimesJson = mPreferences.getString(ADS_SHOWN_TIMES, "")
            // A missing key gives the default empty string, so both null and empty skip parsing
            // and return a new mutable empty list.
            return if (adsShownTimesJson == null || adsShownTimesJson.isEmpty()) {
                ArrayList()
            } else {
                // The anonymous TypeToken subclass keeps the generic element type, so the JSON
                // array is read back as Date objects.
                val type = object : TypeToken<MutableList<Date>>() {}.type
                gson.fromJson<MutableList<Date>>(adsShownTimesJson, type)
            }
        }
        set(value) {
            val adsTimesJson = gson.toJson(value)
            val editor = mPreferences.edit()
            editor.putString(ADS_SHOWN_TIMES, adsTimesJson)
            editor.apply()
        }

    var consentRequest: String?
        get() = mPreferences.getString(CONSENT_REQUEST, null)
        set(value) {
            val editor = mPreferences.edit()
            // Putting null here removes the key, so the getter returns null again.
            editor.putString(CONSENT_REQUEST, value)
            editor.apply()
        }

}
