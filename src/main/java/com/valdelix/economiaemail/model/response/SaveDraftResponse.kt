package com.valdelix.economiaemail.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Result of saving a draft. Has no "status" field; the JSON looks like
 * `{"saved": true, "draftId": "..."}`.
 */
@JsonClass(generateAdapter = true)
public data class SaveDraftResponse(
  val saved: Boolean = false,
  @Json(name = "draftId") val draftID: String? = null
)
