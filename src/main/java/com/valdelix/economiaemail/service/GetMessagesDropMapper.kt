/*
 * Drops the first extra emails from a list. For example, extra 2 turns five emails into the last
 * three.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Function

internal class GetMessagesDropMapper(
    private val extra: Int
) : Function<List<Email>, List<Email>> {
    override fun apply(it: List<Email>): List<Email> = it.drop(extra)
}
