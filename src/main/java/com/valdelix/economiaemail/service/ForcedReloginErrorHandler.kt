/*
 * Turns an error into a Publisher. HTTP 401 or 403 becomes a fresh login for the account, with its
 * result emitted as a Flowable. Any other error, including non-HTTP ones, is re-signalled
 * unchanged.
 */
package com.valdelix.economiaemail.service

import com.valdelix.economiaemail.db.Account

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

import org.reactivestreams.Publisher

import retrofit2.HttpException

/** RxJava error handler that triggers re-login on 401/403 errors. */
internal class ForcedReloginErrorHandler(private val service: MailService, private val account: Account) : Function<Throwable, Publisher<out Account>> {
    override fun apply(error: Throwable): Publisher<out Account> {
        if (error is HttpException) {
            if (error.code() == MailService.HTTP_401_UNAUTHORIZED || error.code() == MailService.HTTP_403_FORBIDDEN) {
                // toFlowable gives both branches the same Publisher type.
                return service.login(account).toFlowable()
            }
        }
        return Flowable.error(error)
    }
}
