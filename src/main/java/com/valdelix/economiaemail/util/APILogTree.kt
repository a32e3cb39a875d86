/*
 * Turns only InternalLog throwables into Event records and posts them through MailService on the
 * IO scheduler, so every other log call passes through unused. The service and Android context are
 * resolved lazily from Koin through the companion object. Koin must therefore be started before
 * the first InternalLog is logged.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.service.MailService
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Timber tree that sends [InternalLog] throwables as events to the API
 */

class APILogTree : Timber.Tree() {
    companion object: KoinComponent {
        private val api: MailService by inject()
        private val context: Context by inject()
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (t is InternalLog) {
            // The Event reads the connection type from this context while it is built, then copies
            // detail and user from the throwable.
            val e = Event(t.event, context).apply {
                detail = t.message
                user = t.user
            }
            send(e, t.account)
        }
    }

    /**
     * An account with an API token uses the account-scoped call. Without one, only login-error
     * events go to the login-event call, and all other events are dropped. Errors from either call
     * are only logged, never retried.
     */
    private fun send(event: Event, account: Account?) {
        if (account?.apiToken != null) {
            api.logEvent(account, event)
                    .subscribeOn(Schedulers.io())
                    .subscribe({},
                            { throwable -> Timber.e(throwable) }
                    )
        } else if (event.event == Event.API_LOGIN_ERROR) {
            api.logLoginEvent(event)
                    .subscribeOn(Schedulers.io())
                    .subscribe({},
                            { throwable -> Timber.e(throwable) }
                    )
        }
    }
}
