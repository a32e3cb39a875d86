package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.addTo
import timber.log.Timber

/**
 * Consumes an error to rollback seen status of the emails
 */
internal class ReadStatusRollbackConsumer(
    private val emails: List<Email>,
    private val oldSeenStates: List<Boolean>,
    private val mailService: MailService
) : Consumer<Throwable> {

    /**
     * Called when an error occurs while changing the seen status of given [emails].
     * This function will rollback seen state of the [emails] in the database.
     *
     * @param error error
     */
    override fun accept(error: Throwable) {
        // zip pairs by index and stops at the shorter list. oldSeenStates must be in the same
        // order as emails, and unmatched emails keep their current state.
        for ((email, oldSeen) in emails.zip(oldSeenStates)) {
            email.seen = oldSeen
        }

        // If the rollback save fails, it is only logged and not retried.
        mailService.databaseService.saveEmails(emails)
            .subscribe(
                { Timber.i("Emails seen status saved after error") },
                { error -> Timber.e(error) }
            ).addTo(mailService.disposable)

        // The original error is logged after the rollback save is scheduled.
        Timber.e(error)
    }
}
