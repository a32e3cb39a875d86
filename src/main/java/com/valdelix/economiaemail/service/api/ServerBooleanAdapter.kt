/*
 * Moshi adapter pair for booleans tagged with the ServerBoolean qualifier. Reading accepts a JSON
 * boolean or a string, and writing always emits the string "1" or "0".
 */
package com.valdelix.economiaemail.service.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson

class ServerBooleanAdapter {
    companion object {
        const val FALSE = "0"
        const val TRUE = "1"
    }

    @ServerBoolean
    @FromJson
    fun fromJson(reader: JsonReader): Boolean {
        return when(reader.peek()) {
            JsonReader.Token.BOOLEAN -> {
                reader.nextBoolean()
            }
            JsonReader.Token.STRING -> {
                // Only the exact string "1" reads as true, so "true", "yes" or "" all read as
                // false.
                reader.nextString() == TRUE
            }
            else -> throw JsonDataException("Unknown boolean field value")
        }
    }

    @ToJson
    fun toJson(@ServerBoolean value: Boolean): String {
        return if(value) TRUE else FALSE
    }
}
