/*
 * Describes one mail message read from server JSON, with senders, recipients, subject, receipt
 * time, flags and a text preview; each @Json name maps a hyphenated key onto a property.
 */
package com.valdelix.economiaemail.model

import com.valdelix.economiaemail.service.api.ServerBoolean
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time, so a missing or null msg-id, folder-id, recv-time or
 * flag makes parsing throw, while nullable fields become null; time and size stay strings.
 */
@JsonClass(generateAdapter = true)
data class Email(
    @Json(name = "msg-id") val id: String,
    @Json(name = "folder-id") val folderID: String,
    @Json(name = "from") val from: List<ServerContact>?,
    @Json(name = "to") val to: List<ServerContact>?,
    @Json(name = "subject") val subject: String?,
    @Json(name = "recv-time")val receivedTimestamp: String,
    @Json(name = "size") val size: String?,
    @Json(name = "labels") val labels: String?,
    @Json(name="answered") @ServerBoolean val answered: Boolean,
    @Json(name="forwarded") @ServerBoolean val forwarded: Boolean,
    @Json(name = "seen") @ServerBoolean val seen: Boolean,
    @Json(name = "priority") val priority: String?,
    @Json(name = "has-attachments") @ServerBoolean val hasAttachment: Boolean,
    @Json(name = "no-reply") @ServerBoolean val noReply: Boolean,
    @Json(name = "preview") val preview: String?,
)
