/*
 * Trims each email's labels to those whose server ID matches one in the given list. It changes the
 * emails in place and returns the same list.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.Label

import io.reactivex.rxjava3.functions.Function

class LabelMatcher(private val labels: List<Label>) : Function<List<Email>, List<Email>> {
    override fun apply(mails: List<Email>): List<Email> {
        // The new order follows the given labels, not the email's own. For example, given labels
        // [A, B] and an email holding [B, C], the email's labels become [B].
        mails.forEach { mail ->
            mail.labels = labels.mapNotNull { label ->
                mail.labels.find { mLabel -> mLabel.serverID == label.serverID }
            }.toMutableList()
        }

        return mails
    }
}
