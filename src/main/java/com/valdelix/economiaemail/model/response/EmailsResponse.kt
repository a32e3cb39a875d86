/*
 * Holds a required integer status and a nullable list of Email.
 */
package com.valdelix.economiaemail.model.response

import com.valdelix.economiaemail.model.Email
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailsResponse (
    val status: Int,
    val emails: List<Email>?
)
