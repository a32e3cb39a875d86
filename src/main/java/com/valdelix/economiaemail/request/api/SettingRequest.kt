/*
 * Refreshes an account's storage limit and usage from the mail service's settings and saves the
 * Account on the Android main thread. Failures are only logged. start launches the fetch and pause
 * cancels it through the inherited disposable.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.request.CoreRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import timber.log.Timber

class SettingRequest(val account: Account) : CoreRequest() {

    /**
     * Updates the account with data from the api
     */
    private fun updateAccountData(account: Account) {
        // No subscribeOn is applied here, so getSettings runs on whatever scheduler it sets
        // itself, or else on the calling thread.
        disposable =
            mailService.getSettings(account).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ settings ->
                    account.limit = settings.maxSize
                    account.usage = settings.usedSize
                    account.save()
                }, { throwable -> Timber.e(throwable) })
    }

    override fun start() {
        updateAccountData(account)
    }

    override fun pause() {
        disposable?.dispose()
    }

}
