/*
 * Holds the token string that maps to a one-key JSON object.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirebaseToken(val firebaseToken: String)
