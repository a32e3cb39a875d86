/*
 * Describes one fully loaded message: the summary fields plus cc, body, an HTML flag, attachments
 * and inline data, but without the answered, forwarded and no-reply flags that Email has.
 */
package com.valdelix.economiaemail.model

import com.valdelix.economiaemail.service.api.ServerBoolean
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * In the generated adapter, msg-id, folder-id, recv-time and the three ServerBoolean flags must be
 * present and non-null or parsing throws; attachment and inline lists may be absent.
 */
@JsonClass(generateAdapter = true)
data class EmailDetail(
    @Json(name = "msg-id") val id: String,
    @Json(name = "folder-id") val folderID: String,
    @Json(name = "from") val from: List<ServerContact>?,
    @Json(name = "to") val to: List<ServerContact>?,
    @Json(name = "cc") val cc: List<ServerContact>?,
    @Json(name = "subject") val subject: String?,
    @Json(name = "recv-time") val receivedTimestamp: String,
    @Json(name = "size") val size: String?,
    @Json(name = "labels") val labels: String?,
    @Json(name = "seen") @ServerBoolean val seen: Boolean,
    @Json(name = "priority") val priority: String?,
    @Json(name = "has-attachments") @ServerBoolean val hasAttachment: Boolean,
    @Json(name = "has-html") @ServerBoolean val hasHTML: Boolean,
    @Json(name = "body") val body: String?,
    @Json(name = "att") val attachments: List<Attachment>?,
    @Json(name = "inlineData") val inlineData: List<InlineData>?

    )
