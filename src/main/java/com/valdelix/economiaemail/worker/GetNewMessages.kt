package com.valdelix.economiaemail.worker

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.rxjava3.RxWorker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.event.NewMessagesForFolderEvent
import com.valdelix.economiaemail.service.MailService
import com.valdelix.economiaemail.util.NotificationUtil
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Worker for getting the new messages of each account.
 *
 */
class GetNewMessages(context: Context, workerParameters: WorkerParameters) :
  RxWorker(context, workerParameters), KoinComponent {
  
  private val mailService: MailService by inject()
  /**
   * Only a failure loading the accounts fails the work; account and folder errors are logged and
   * swallowed, so otherwise the result is success.
   */
  override fun createWork(): Single<Result> = Single
    .create<List<Account>> {
      try {
        // A null account list throws here and is reported like any other load error.
        Account.getAccounts()!!
          .let(it::onSuccess)
      } catch (e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
        Timber.w(e)
        it.onError(e)
      }
    }
    .flatMap { accounts ->
      // mergeDelayError: one account's error doesn't cancel the refreshes of the others.
      Completable.mergeDelayError(accounts.map { refreshAccount(it) })
        .doOnError(Timber::e)
        .onErrorComplete()
        .toSingle { Result.success() }
    }
  
  /**
   * Refresh each account.
   *
   * @param account account to refresh
   *
   * @return a Completable emitting when all the folders are refreshed
   */
  private fun refreshAccount(account: Account): Completable {
    val serverFolders = InboxFolder.getServerFoldersByOrder(account)
      .orEmpty() // FIXME: Why can it be null?
    // An account without folders is an error, logged and swallowed by the merge in createWork.
    return if (serverFolders.isEmpty()) {
      Completable.error(Exception("No folders in account ${account.id}"))
    } else {
      // Folders refresh concurrently on the io scheduler; each folder already swallows its own
      // error.
      Completable
        .merge(serverFolders.map { refreshFolder(it, account) })
        .doOnError {
          Timber.e(it)
          FirebaseCrashlytics.getInstance()
            .recordException(it)
        }
        .onErrorComplete()
    }
  }
  
  /**
   * Create the completable needed to retrieve the messages of a specific [folder]
   * of the specified [account].
   *
   * @param folder the folder we want to get the new messages from
   * @param account the account from which we want to get the messages
   *
   * @return a Completable that emits when all the new messages are received and saved
   */
  private fun refreshFolder(folder: InboxFolder, account: Account): Completable {
    // Unseen emails received after the folder's previous refresh are the new ones.
    val lastRefreshTime = folder.lastEmailRefreshTime
    return mailService.getNewMessages(folder, account)
      .doOnSuccess {
        // Posted once per folder, only after its fetch succeeds.
        EventBus.getDefault()
          .post(NewMessagesForFolderEvent(folder))
        // Drafts, junk and trash raise no notification, as in the unread view.
        if (!folder.isDrafts && !folder.isJunk && !folder.isTrash) {
          NotificationUtil.createNotificationForEmails(
            it.filter { email -> !email.seen && (email.receivedDate ?: 0L) > lastRefreshTime },
            applicationContext, account
          )
        }
      }
      .doOnError(Timber::e)
      .ignoreElement()
      .onErrorComplete()
      .subscribeOn(Schedulers.io())
  }
}
