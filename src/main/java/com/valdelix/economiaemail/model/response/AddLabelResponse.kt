package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonClass

/**
 * status is "ok" on success; id is the new label's id and may be absent.
 */
@JsonClass(generateAdapter = true)
data class AddLabelResponse(val status: String?, val id: Int?)
