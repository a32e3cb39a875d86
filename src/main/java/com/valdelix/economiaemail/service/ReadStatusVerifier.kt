/*
 * Passes a PATCH response through unchanged when its status is 200. Any other status is thrown,
 * and RxJava's map turns the throw into an error signal.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.PatchEmailsResponse

import io.reactivex.rxjava3.functions.Function

/** Verifies that the read-status update response contains a 200 status code. */
internal object ReadStatusVerifier : Function<PatchEmailsResponse, PatchEmailsResponse> {
    override fun apply(response: PatchEmailsResponse): PatchEmailsResponse {
        if (response.status != MailService.HTTP_200_OK)
            // For example, status 500 fails with "Error while marking read status: 500".
            throw Exception("Error while marking read status: ${response.status}")

        return response
    }
}
