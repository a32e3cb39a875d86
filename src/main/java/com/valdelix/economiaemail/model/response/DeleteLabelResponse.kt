package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonClass

/**
 * status is "ok" on success.
 */
@JsonClass(generateAdapter = true)
data class DeleteLabelResponse(val status: String?)
