/*
 * Passes a move response through only when its status equals MailService.HTTP_200_OK. Any other
 * status throws, so the Rx chain reports the move as failed.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.PatchEmailsResponse

import io.reactivex.rxjava3.functions.Function

object MovePatchChecker : Function<PatchEmailsResponse, PatchEmailsResponse> {
    override fun apply(it: PatchEmailsResponse): PatchEmailsResponse {
        if(it.status != MailService.HTTP_200_OK) {
            throw Exception("Error while moving emails: ${it.status}")
        } else {
            return it
        }
    }
}
