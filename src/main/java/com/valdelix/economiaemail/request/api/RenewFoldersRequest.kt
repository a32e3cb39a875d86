package com.valdelix.economiaemail.request.api

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.event.EventNewFolders
import com.valdelix.economiaemail.iface.IOnFoldersLoaded
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 *
 *
 * A [CoreRequest] class to manage the renew request of the folders.
 *
 *
 */
class RenewFoldersRequest(val account: Account, val listener: IOnFoldersLoaded? = null) : CoreRequest() {

  companion object {
    /**
     * This is shared by all instances, so a new start() cancels any folder fetch still in flight.
     */
    private var staticDisposable: Disposable? = null
  }

  override fun start() {
    staticDisposable?.dispose()
    staticDisposable = mailService
        .getFolders(account)
        .doOnSubscribe {
          // save state of the account
          account.save()
          // toggle inbox folder setting it as active
          Account.toggleInboxActive(account)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // Results go both to the event bus and to the listener, on the main thread.
          EventBus.getDefault().post(EventNewFolders(it))
          // report back the results to the listener
          listener?.onFolders(it)
        }, {
          // On failure, no event is posted.
          listener?.onError(it)
          Timber.e(it)
        })
  }

  override fun pause() {
    disposable?.dispose()
  }

}
