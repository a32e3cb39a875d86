package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A sender or recipient as the server lists it. Either field may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class ServerContact(
    @Json(name = "email") val email: String?,
    @Json(name = "name") val name: String?
)
