package com.valdelix.economiaemail.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Renames or recolors a label, or moves it one place up or down in the list.
 */
@JsonClass(generateAdapter = true)
data class PatchLabelBody(
    @Json(name = "name") val name: String,
    @Json(name = "color") val color: String,
    @Json(name = "move-up") val moveUp: Boolean,
    @Json(name = "move-down") val moveDown: Boolean
)
