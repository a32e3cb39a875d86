package com.valdelix.economiaemail.enums

/**
 * Five login outcome constants, each carrying the REASON_ prefix.
 */
enum class LoginResult {
    REASON_BAD_ADDRESS, REASON_OTHER, REASON_NET, REASON_AUTH, REASON_FIRST_TIME
}
