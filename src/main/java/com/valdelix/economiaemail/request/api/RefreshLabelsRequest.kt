/*
 * Fetches the account's labels on the IO scheduler and delivers them to the listener on the main
 * thread; errors are only logged. staticDisposable is shared by every instance, so each start
 * cancels any label fetch still running from an earlier one.
 */
package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 *
 * A [CoreRequest] class to manage the renew request of the labels if something has changed.
 *
 *
 */
class RefreshLabelsRequest(
    val account: Account,
    private val listener: IOnLabelsLoaded? = null
) : CoreRequest() {

  companion object {
    private var staticDisposable: Disposable? = null
  }

  override fun start() {
    staticDisposable?.dispose()
    staticDisposable = mailService
        .getLabels(account)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ labels -> listener?.onLabelsLoaded(labels) }, { Timber.e(it) })
  }

  override fun pause() {
    disposable?.dispose()
  }
}
