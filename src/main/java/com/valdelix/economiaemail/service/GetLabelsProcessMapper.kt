/*
 * Hands a fetched list of server labels, together with the account from the constructor, to
 * MailService.processLabels. It returns that method's list of local labels.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.model.Label as ModelLabel

import io.reactivex.rxjava3.functions.Function

internal class GetLabelsProcessMapper(
    private val service: MailService,
    private val acc: Account,
) : Function<List<ModelLabel>, List<Label>> {

    override fun apply(it: List<ModelLabel>): List<Label> {
        return service.processLabels(acc, it)
    }
}
