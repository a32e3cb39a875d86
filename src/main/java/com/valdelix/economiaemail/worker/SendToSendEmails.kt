/*
 * Sends the queued emails in each account's to-send folder, deleting each email that was sent and
 * logging each failure. When any send for an account fails, one more delayed run of this worker is
 * enqueued.
 */
package com.valdelix.economiaemail.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.EmailSendingStatus
import com.valdelix.economiaemail.request.api.SendEmailRequest
import io.reactivex.rxjava3.core.Single
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SendToSendEmails(context: Context, workerParameters: WorkerParameters):
  Worker(context, workerParameters) {
  
  override fun doWork(): Result {
    return try {
      Account.getAccounts()?.let { accounts ->
        for (account in accounts) {
          // An account with no to-send folder, or with a null email list, is skipped.
          val emailsToSend = InboxFolder.toSend(account)?.emails()
          emailsToSend
            ?.map { email ->
              SendEmailRequest(applicationContext, account, null, Email(), email, null, null)
                .sendEmailSingle()
                .onErrorReturn { EmailSendingStatus.Failure(-1, null) }
                .doOnSuccess {
                  // Thrown errors were already turned into Failure(-1, null), so every email
                  // reaches this branch.
                  when (it) {
                    is EmailSendingStatus.Success -> email.deleteSelf(applicationContext)
                    is EmailSendingStatus.Failure -> Timber.e("Error while sending email")
                  }
                }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.run {
              // Retry later when at least one email failed to be sent
              Single
                .zip(this) { it.filterIsInstance<EmailSendingStatus.Failure>() }
                .subscribe(
                  {
                    // For example, with 3 emails and 1 failure the list has size 1, so a retry is
                    // scheduled; if all 3 succeed, nothing is enqueued.
                    if (it.isNotEmpty()) {
                      val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                      // This runs once per account with failures, so two failing accounts enqueue
                      // two requests.
                      val workRequest = OneTimeWorkRequestBuilder<SendToSendEmails>()
                        .addTag(TAG)
                        .setConstraints(constraints)
                        .setInitialDelay(30, TimeUnit.SECONDS)
                        .build()
                      WorkManager.getInstance(applicationContext).enqueue(workRequest)
                    }
                  },
                  Timber::e
                )
            }
          
        }
        
      }
      Result.success()
    } catch (e: Throwable) {
      // Any exception thrown while reading accounts or building the sends hands the retry to
      // WorkManager.
      Result.retry()
    }
    
  }
  
  companion object {
    const val TAG = "toSend"
  }
  
}
