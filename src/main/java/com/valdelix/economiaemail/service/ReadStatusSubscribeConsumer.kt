/*
 * Sets every email's seen flag to isRead and saves the list when handed a Disposable, so the
 * change is stored as soon as the stream is subscribed to.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Email
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.addTo
import timber.log.Timber

/**
 * Consumes a disposable to update seen state of the emails in the database
 */
internal class ReadStatusSubscribeConsumer(
    private val emails: List<Email>,
    private val mailService: MailService,
    private val isRead: Boolean
) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        for (email in emails) {
            email.seen = isRead
        }

        // The save is its own subscription, added to mailService.disposable so it is disposed with
        // that container; a failure is only logged.
        mailService.databaseService.saveEmails(emails)
            .subscribe(
                { Timber.i("Emails seen status saved") },
                { error -> Timber.e(error) }
            ).addTo(mailService.disposable)
    }
}
