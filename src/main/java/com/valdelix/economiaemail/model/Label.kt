package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A label as the server lists it. id is the numeric id as a string; color is the color code 0 to 5
 * as a string and may be absent.
 */
@JsonClass(generateAdapter = true)
data class Label(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "color") val color: String?
)
