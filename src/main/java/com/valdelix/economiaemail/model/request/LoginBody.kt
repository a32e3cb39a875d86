/*
 * Login request body: email and password are required, and the token may be null.
 */
package com.valdelix.economiaemail.model.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginBody(
    val email: String,
    val password: String,
    val firebaseToken: String?
)
