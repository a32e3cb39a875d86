/*
 * Keeps the first list from a pair of email lists and discards the second.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email

import io.reactivex.rxjava3.functions.Function

object PairFirstExtractor : Function<Pair<List<Email>, List<Email>>, List<Email>> {
    override fun apply(it: Pair<List<Email>, List<Email>>): List<Email> {
        return it.first
    }
}
