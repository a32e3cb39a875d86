/*
 * Passes an add-label response through unchanged when its status is exactly "ok". Any other status
 * throws, failing the Rx stream with that status.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.model.response.AddLabelResponse

import io.reactivex.rxjava3.functions.Function

object LabelResponseChecker : Function<AddLabelResponse, AddLabelResponse> {
    override fun apply(it: AddLabelResponse): AddLabelResponse {
        if(it.status != "ok") {
            throw Exception("Error while adding label email: ${it.status}")
        }
        return it
    }
}
