/*
 * Holds one inline data entry read from JSON, where id, data, filename, type and charset are
 * required and size alone may be null.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InlineData (
    @Json(name = "id") val id: String,
    @Json(name = "data") val data: String,
    @Json(name = "filename") val fileName: String,
    @Json(name = "type") val type: String,
    @Json(name = "size") val size: String?,
    @Json(name = "charset") val charSet: String
)
