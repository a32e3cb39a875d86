/*
 * Logs an account in on an IO thread, then loads its storage settings and its folder list, and
 * reports the folders or a classified failure to a listener on the Android main thread. start
 * launches the chain, and pause only drops the listener.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.LoginResult
import com.valdelix.economiaemail.iface.IOnLoginInteractionListener
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.SocketException
import java.net.UnknownHostException

class LoginRequest(
    val account: Account,
    private var interactionListener: IOnLoginInteractionListener?
) : CoreRequest() {

    /**
     * Runs three service calls in a fixed order: login, then settings, then folders. An error at
     * any step skips the remaining steps and goes to the subscriber's error callback.
     */
    private fun login(account: Account): Flowable<ArrayList<InboxFolder>> {
        return mailService.loginUser(account)
            .doOnComplete {
                account.save()
                Account.toggleInboxActive(account)
            }
            .andThen(mailService.getSettings(account))
            .doOnSuccess {
                account.save()
                // The settings' maxSize and usedSize are copied into the account and saved before
                // the folders are requested.
                account.limit = it.maxSize
                account.usage = it.usedSize
                account.save()
                Account.toggleInboxActive(account)
            }
            .toFlowable()
            .flatMap {
                mailService.getFolders(account)
            }
            .subscribeOn(Schedulers.io())
    }

    private fun connect(account: Account) {
        login(account)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                interactionListener?.onLogin(it)
            }, {
                // When account.id is non-null, every error is reported as REASON_OTHER. Socket and
                // unknown-host errors become REASON_NET only when the id is null.
                if (account.id != null) {
                    interactionListener?.onLoginFailed(
                        LoginResult.REASON_OTHER,
                        it
                    )
                } else {
                    if (it is SocketException || it is UnknownHostException) {
                        interactionListener?.onLoginFailed(
                            LoginResult.REASON_NET,
                            it
                        )
                    } else {
                        interactionListener?.onLoginFailed(
                            LoginResult.REASON_OTHER,
                            it
                        )
                    }
                }
            })

    }

    override fun start() {
        connect(account)
    }

    override fun pause() {
        // The chain started in connect is left running. Its outcome is dropped by the null-safe
        // listener calls.
        interactionListener = null
    }
}
