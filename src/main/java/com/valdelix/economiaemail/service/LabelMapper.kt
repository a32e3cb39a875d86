/*
 * Ignores the add-label response and emits the label given at construction. The chain then
 * continues with that local label.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.model.response.AddLabelResponse

import io.reactivex.rxjava3.functions.Function

class LabelMapper(private val label: Label) : Function<AddLabelResponse, Label> {
    override fun apply(it: AddLabelResponse): Label {
        return label
    }
}
