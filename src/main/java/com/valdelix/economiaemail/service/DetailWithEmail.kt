/*
 * Rx mapping step that pairs each incoming email detail with the database email given at
 * construction. Later steps then receive both values together.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.model.EmailDetail

import io.reactivex.rxjava3.functions.Function

class DetailWithEmail(private val dbEmail: Email) : Function<EmailDetail, Pair<EmailDetail, Email>> {
    override fun apply(it: EmailDetail): Pair<EmailDetail, Email> {
        return Pair(it, dbEmail)
    }
}
