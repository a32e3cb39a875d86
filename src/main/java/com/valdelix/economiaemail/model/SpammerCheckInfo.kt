/*
 * Holds lock and spammer flags, both false by default, and an optional recaptcha.
 */
package com.valdelix.economiaemail.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SpammerCheckInfo {
    var locked                      = false
    var spammer                     = false
    var recaptcha   : String?       = null
}
