/*
 * Holds account settings read from JSON, with optional folder and quota sections; maxSize and
 * usedSize turn the quota's string sizes into numbers and fall back to 0 when no quota is present.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Settings(
    @Json(name = "id") val id: String,
    @Json(name = "addr") val address: String?,
    @Json(name = "brand") val brand: String?,
    @Json(name = "folders") val folders: Folders?,
    @Json(name = "quota") val quota: Quota?
) {
    /**
     * Computed once on first read; a max-size string that is not a number makes toLong throw
     * NumberFormatException here rather than during parsing.
     */
    val maxSize: Long by lazy {
        quota?.maxSize?.toLong() ?: 0
    }

    val usedSize: Long by lazy {
        quota?.usedSize?.toLong() ?: 0
    }

    @JsonClass(generateAdapter = true)
    data class Folders(
        @Json(name = "bulk") val bigMailbox: Boolean
    )

    @JsonClass(
        generateAdapter = true
    )
    data class Quota(
        @Json(name = "big-mailbox") val bigMailbox: String,
        @Json(name = "max-count") val maxCount: String,
        @Json(name = "max-size") val maxSize: String,
        @Json(name = "used-count") val usedCount: String,
        @Json(name = "used-size") val usedSize: String,
        @Json(name = "used") val used: String
    )
}
