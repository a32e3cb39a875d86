package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonClass

/**
 * status is numeric here, 200 on success, and required.
 */
@JsonClass(generateAdapter = true)
data class DeleteEmailsResponse(val status: Int)
