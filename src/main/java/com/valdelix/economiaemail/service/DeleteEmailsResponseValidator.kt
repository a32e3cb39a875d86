/*
 * Lets a delete-emails response pass only when its status equals MailService.HTTP_200_OK.
 * Otherwise it throws with that status, so the enclosing map emits an error.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.DeleteEmailsResponse

import io.reactivex.rxjava3.functions.Function

internal object DeleteEmailsResponseValidator : Function<DeleteEmailsResponse, DeleteEmailsResponse> {
    override fun apply(it: DeleteEmailsResponse): DeleteEmailsResponse {
        if (it.status != MailService.HTTP_200_OK) {
            throw Exception("Error while deleting email: ${it.status}")
        }
        return it
    }
}
