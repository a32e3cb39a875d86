/*
 * Describes how a new email is started: from a saved draft, blank with optional prefill, or as a
 * reply, reply-all or forward of an email id. It is Serializable, so a value can be passed through
 * serialization.
 */
package com.valdelix.economiaemail.helper

import java.io.Serializable

sealed class NewEmail : Serializable {
    class Draft(val savedID: Long) : NewEmail()
    class Empty(val address: String? = null, val subject: String? = null, val content: String? = null) : NewEmail()
    class Reply(override val emailID: Long) : NewEmail(), EmailSource
    class ReplyAll(override val emailID: Long) : NewEmail(), EmailSource
    class Forward(override val emailID: Long) : NewEmail(), EmailSource
}
