/*
 * Unwraps an email-detail response into its message. A bad status or a missing message throws
 * instead, so the Rx chain fails.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.EmailDetail
import com.valdelix.economiaemail.model.response.EmailDetailResponse

import io.reactivex.rxjava3.functions.Function

object EmailDetailExtractor : Function<EmailDetailResponse, EmailDetail> {
    override fun apply(response: EmailDetailResponse): EmailDetail {
        // The status must be exactly lowercase "ok". A null message with an ok status also throws,
        // and the error text then shows "ok".
        if(response.status == "ok" && response.message != null) {
            return response.message!!
        } else {
            throw Exception("Error while downloading email detail: ${response.status}")
        }
    }
}
