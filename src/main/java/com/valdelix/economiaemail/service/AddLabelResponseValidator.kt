/*
 * Passes an add-label response through unchanged when its status is the string "ok". Any other
 * status throws, which makes the enclosing RxJava map emit an error.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.AddLabelResponse

import io.reactivex.rxjava3.functions.Function

internal object AddLabelResponseValidator : Function<AddLabelResponse, AddLabelResponse> {
    override fun apply(it: AddLabelResponse): AddLabelResponse {
        if (it.status != "ok") {
            throw Exception("Error while adding label email: $it")
        }
        return it
    }
}
