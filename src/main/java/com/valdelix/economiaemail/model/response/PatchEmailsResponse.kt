/*
 * Required integer status plus optional emails, from, to and type, each null by default.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PatchEmailsResponse (
    val status: Int,
    val emails: List<String>? = null,
    val from: String? = null,
    val to: String? = null,
    val type: String? = null
)
