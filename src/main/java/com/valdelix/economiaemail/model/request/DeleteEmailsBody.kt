/*
 * Request body wrapping a Query that selects emails either by a list of IDs or by a folder ID;
 * each create overload fills in one of them and leaves the other null.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteEmailsBody(
    @Json(name = "query") val query: Query
) {
    companion object {
        fun create(emails: List<String>) = DeleteEmailsBody(Query(emailIDs = emails))
        fun create(folder: String) = DeleteEmailsBody(Query(folderID = folder))
    }

    @JsonClass(generateAdapter = true)
    data class Query(
        @Json(name = "ids") val emailIDs: List<String>? = null,
        @Json(name = "folder") val folderID: String? = null
    )
}
