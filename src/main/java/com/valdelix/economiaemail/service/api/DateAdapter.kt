package com.valdelix.economiaemail.service.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Moshi adapter that reads and writes dates with the given pattern.
 */
class DateAdapter(private val format: String) : JsonAdapter<Date>() {

    override fun fromJson(reader: JsonReader): Date? {
        return try {
            val string = reader.nextString()
            // A value that cannot be parsed gives null instead of failing the whole response.
            dateFormat.parse(string)
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    override fun toJson(writer: JsonWriter, value: Date?) {
        value?.let { writer.value(dateFormat.format(it)) }
    }

    // A new format on each use, as SimpleDateFormat is not thread-safe and responses decode on
    // several threads. Locale.ENGLISH keeps month and day names independent of the device locale.
    private val dateFormat: SimpleDateFormat
        get() = SimpleDateFormat(format, Locale.ENGLISH)
}
