/*
 * Builds a local Label from a successful add-label response. Only the server ID comes from the
 * response; the name, color and account come from the constructor.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.model.response.AddLabelResponse

import io.reactivex.rxjava3.functions.Function

internal class AddLabelResponseToLabel(
    private val name: String,
    private val color: Int, private val account: Account
) :
    Function<AddLabelResponse, Label> {
    override fun apply(it: AddLabelResponse): Label {
        val label = Label()
        // The response id must be non-null, or the !! throws a NullPointerException and the
        // enclosing RxJava map emits an error.
        label.serverID = it.id!!.toString()
        label.name = name
        label.color = color
        label.account = account
        return label
    }
}
