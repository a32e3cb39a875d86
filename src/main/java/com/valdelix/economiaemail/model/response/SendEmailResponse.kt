/*
 * Holds one nullable status string, which defaults to null when omitted.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SendEmailResponse(val status: String? = null)
