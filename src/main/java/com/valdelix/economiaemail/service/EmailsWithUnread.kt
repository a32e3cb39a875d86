/*
 * Pairs the API emails from the held response with the database emails arriving in the stream. A
 * null email list in the response becomes an empty list.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.model.response.EmailsResponse

import io.reactivex.rxjava3.functions.Function

import com.valdelix.economiaemail.model.Email as ApiEmail

class EmailsWithUnread(private val response: EmailsResponse): Function<List<Email>, Pair<List<ApiEmail>, List<Email>>> {
    override fun apply(it: List<Email>): Pair<List<ApiEmail>, List<Email>> {
        return Pair(response.emails ?: listOf(), it)
    }
}
