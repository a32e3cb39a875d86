/*
 * Applies the same 401/403 relogin mapping as ForcedReloginErrorHandler, but skips it once
 * account.isAuthFailed is set, so a failed account gets the original error back.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

import org.reactivestreams.Publisher

import retrofit2.HttpException

/** RxJava retry stream handler that attempts re-login on auth failures. */
internal class RetryAuthErrorHandler(private val account: Account, private val service: MailService) : Function<Throwable, Publisher<out Account>> {
    override fun apply(error: Throwable): Publisher<out Account> {
        // All three conditions must hold. A 500 error, or a 401 with isAuthFailed true, both fall
        // through to Flowable.error.
        return if (error is HttpException && (error.code() == MailService.HTTP_401_UNAUTHORIZED || error.code() == MailService.HTTP_403_FORBIDDEN) && !account.isAuthFailed) {
            service.login(account).toFlowable()
        } else {
            Flowable.error(error)
        }
    }
}
