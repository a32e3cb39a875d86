/*
 * Immutable JSON model of an attachment. The JSON "type" key fills mime, and size stays a string.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Attachment(
        @Json(name = "id") val id: String,
        @Json(name = "filename") val filename: String,
        @Json(name = "type") val mime: String,
        @Json(name = "size") val size: String
)
