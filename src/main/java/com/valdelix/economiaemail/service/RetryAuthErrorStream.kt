/*
 * Adapts RetryAuthErrorHandler to a whole error stream: each error is flatMapped to a login or an
 * error, matching the handler shape RxJava's retryWhen takes.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

import org.reactivestreams.Publisher

/** Stream transformer that retries requests on authentication errors. */
internal class RetryAuthErrorStream(private val account: Account, private val service: MailService) : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(errors: Flowable<Throwable>): Publisher<*> {
        return errors.flatMap(RetryAuthErrorHandler(account, service))
    }
}
