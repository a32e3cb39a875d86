/*
 * Mutable login result with a nullable name, token and expiry date, each null by default.
 */
package com.valdelix.economiaemail.model.response

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
class LoginResponse {
    var name: String? = null
    var token: String? = null
    var validUntil: Date? = null
}
