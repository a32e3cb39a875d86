/*
 * Holds a nullable status string and a nullable EmailDetail read from JSON.
 */
package com.valdelix.economiaemail.model.response

import com.valdelix.economiaemail.model.EmailDetail
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailDetailResponse (
    val status: String?,
    val message: EmailDetail?
) {

}
