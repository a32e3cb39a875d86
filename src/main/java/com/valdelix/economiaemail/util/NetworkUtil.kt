/*
 * Answers connectivity questions from the system ConnectivityManager. isNetworkAvailable checks
 * the active network's transports on API 23 and above. When that check fails, or on older
 * versions, it falls back to NetworkInfo. The other helpers read NetworkInfo only, and accept a
 * null context by reporting no Wi-Fi or an unknown type.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import androidx.annotation.RequiresApi

class NetworkUtil {
    companion object {
        private fun getNetworkInfo(context: Context?): NetworkInfo? {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            return cm?.activeNetworkInfo
        }

        /**
         * On API 23+ a recognised transport returns true at once; otherwise the older isConnected
         * flag of the active NetworkInfo decides.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager.hasTransport()) {
                    return true
                }
            }
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                return true
            }
            return false
        }

        @RequiresApi(Build.VERSION_CODES.M)
        private fun ConnectivityManager.hasTransport(): Boolean {
            // With no active network the elvis returns false before capabilities are queried; any
            // of the five listed transports counts as available.
            return getNetworkCapabilities(this.activeNetwork ?: return false)?.run {
                when {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                    else -> false
                }
            } ?: false
        }

        /**
         * Returns the platform type name of the active network, or "unknown" when the context,
         * service or active network is missing.
         */
        fun getConnectionType(context: Context?): String {
            return (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.typeName
                ?: TYPE_UNKNOWN
        }

        private const val TYPE_UNKNOWN = "unknown"

        fun isWifiConnected(context: Context?): Boolean {
            return getNetworkInfo(context)?.run {
                isConnected && type == ConnectivityManager.TYPE_WIFI
            } ?: false
        }
    }
}
