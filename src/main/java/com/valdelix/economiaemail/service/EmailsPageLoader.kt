/*
 * Given an account, builds the API request for one page of emails, filtered by label and, when
 * folderId is set, by folder.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.model.response.EmailsResponse

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class EmailsPageLoader(
    private val folderId: String?,
    private val service : MailService,
    private val label: String?,
    private val page: Int,
    private val limit: Int
) : Function<Account, Single<EmailsResponse>> {
    override fun apply(it: Account): Single<EmailsResponse> {
        // When folderId is null, the call leaves out the folder argument instead of passing null.
        return if (folderId != null) {
            service.api.getEmails(
                token = it.apiToken ?: "",
                folder = folderId,
                label = label,
                page = page.toString(),
                pageSize = limit.toString()
            )
        } else {
            service.api.getEmails(
                token = it.apiToken ?: "",
                label = label,
                page = page.toString(),
                pageSize = limit.toString()
            )
        }
    }
}
