/*
 * Takes the email list out of an emails response, giving an empty list when the response holds
 * none.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.Email
import com.valdelix.economiaemail.model.response.EmailsResponse

import io.reactivex.rxjava3.functions.Function

object LoadedEmailsExtractor : Function<EmailsResponse, List<Email>> {
    override fun apply(it: EmailsResponse): List<Email> {
        return it.emails ?: listOf()
    }
}
