/*
 * Holds one mail folder read from JSON, mapping each field to its JSON key; only system, icon,
 * parent and parent-name may be null, and every other key is required.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi looks up FolderJsonAdapter for this class, so its key list must follow any rename here.
 */
@JsonClass(generateAdapter = true)
data class Folder (
    val id: String,
    @Json(name = "name") val folderName: String,
    @Json(name = "unfolded") val unfolded: Boolean,
    @Json(name = "count") val count: Int,
    @Json(name = "unread") val unread: Long,
    @Json(name = "size") val size: Long,
    @Json(name = "show-rcpt") val showRecipient: Boolean,
    @Json(name = "system") val system: String?,
    @Json(name = "icon") val icon: String?,
    @Json(name = "parent") val folderParent: String?,
    @Json(name = "level") val level: Int,
    @Json(name = "has-subfolder") val hasSubfolder: Boolean,
    @Json(name = "last-subfolder") val lastSubfolder: Boolean,
    @Json(name = "parent-name") val parentName: String?
)
