package com.valdelix.economiaemail.enums

/**
 * Sealed send result: Success with an optional new ID, or Failure with a code and a token.
 */
sealed class EmailSendingStatus {
    class Success(val newID: String? = null): EmailSendingStatus()
    class Failure(val code: Int, val token: String?): EmailSendingStatus()
}
