/*
 * Passes a delete-label response through when its status is the string "ok". Any other status
 * throws with the whole response in the message, failing the RxJava stream.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.DeleteLabelResponse

import io.reactivex.rxjava3.functions.Function

internal object DeleteLabelResponseValidator : Function<DeleteLabelResponse, DeleteLabelResponse> {
    override fun apply(it: DeleteLabelResponse): DeleteLabelResponse {
        if (it.status != "ok") {
            throw Exception("Error while deleting email: $it")
        }
        return it
    }
}
