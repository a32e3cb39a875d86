/*
 * Lets a patch-emails response pass only when its status equals MailService.HTTP_200_OK. Otherwise
 * it throws with that status, failing the enclosing RxJava map.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.PatchEmailsResponse

import io.reactivex.rxjava3.functions.Function

internal object EditLabelsResponseValidator : Function<PatchEmailsResponse, PatchEmailsResponse> {
    override fun apply(it: PatchEmailsResponse): PatchEmailsResponse {
        if (it.status != MailService.HTTP_200_OK) {
            throw Exception("Error while adding/removing label ${it.status}")
        }
        return it
    }
}
