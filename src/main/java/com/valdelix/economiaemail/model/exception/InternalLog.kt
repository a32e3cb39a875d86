/*
 * Exception that carries an event string, plus an optional account and an optional user, next to
 * its message.
 */
package com.valdelix.economiaemail.model.exception

import com.valdelix.economiaemail.db.Account

class InternalLog(
    val event: String,
    message: String? = null,
    val account: Account? = null,
    val user: String? = null
) : Exception(message)
