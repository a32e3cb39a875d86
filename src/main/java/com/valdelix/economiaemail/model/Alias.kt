/*
 * Immutable JSON model of an alias with its mail and active state, all held as strings.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Alias(
        @Json(name = "alias") val alias: String,
        @Json(name = "mail") val mail: String,
        @Json(name = "active") val isActive: String
)
