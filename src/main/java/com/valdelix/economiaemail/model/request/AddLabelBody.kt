/*
 * Request body with a label name and a color; Moshi reads and writes it, and both fields are
 * required and non-null.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddLabelBody(
    @Json(name = "name") val name: String,
    @Json(name = "color") val color: String
)
