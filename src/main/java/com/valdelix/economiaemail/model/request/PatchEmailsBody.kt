package com.valdelix.economiaemail.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Wire shape, for example {"op":"move","query":{"ids":["a","b"]},"folderId":"f"}. Both ids default
 * to null when absent.
 */
@JsonClass(generateAdapter = true)
data class PatchEmailsBody(
    @Json(name = "op")
    val operation: String,
    @Json(name = "query")
    val query: Query,
    @Json(name = "labelId")
    val labelID: String? = null, // Only for operation setLabel, and removeLabel.
    @Json(name = "folderId")
    val folderID: String? = null, // Folder to move email to. Only for operation move.
) {
    @JsonClass(generateAdapter = true)
    data class Query(
        @Json(name = "ids")
        val emailIDs: List<String>,
    )
}
