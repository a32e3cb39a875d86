/*
 * Holds an optional build number that defaults to null.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Version(
    var buildNumber: Int? = null
)
