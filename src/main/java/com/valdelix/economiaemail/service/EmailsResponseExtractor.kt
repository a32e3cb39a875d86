package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.EmailsResponse

import io.reactivex.rxjava3.functions.Function

/** Extracts the emails list from an [EmailsResponse] API response. */
internal object EmailsResponseExtractor : Function<EmailsResponse, List<com.valdelix.economiaemail.model.Email>> {
    /**
     * A missing emails field gives an empty list, not an error.
     */
    override fun apply(response: EmailsResponse): List<com.valdelix.economiaemail.model.Email> = response.emails ?: emptyList()
}
