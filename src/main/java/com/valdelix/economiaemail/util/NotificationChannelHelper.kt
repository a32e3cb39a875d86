/*
 * Builds a NotificationChannel from an id, name and importance without registering it.
 */
package com.valdelix.economiaemail.util

import android.app.NotificationChannel

object NotificationChannelHelper {
    fun createChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }
}
