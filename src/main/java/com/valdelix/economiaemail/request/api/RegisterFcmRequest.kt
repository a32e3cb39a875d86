package com.valdelix.economiaemail.request.api

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.model.FirebaseToken
import com.valdelix.economiaemail.request.CoreRequest
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Registers the FCM (Firebase Cloud Messaging) token in the backend.
 *
 * @param context app context
 * @param account account the token is registered for
 */
class RegisterFcmRequest(val account: Account, val context: Context) : CoreRequest() {

  override fun start() {
    registerToken()
  }

  override fun pause() {

  }

  /**
   * Obtains the FCM token and registers it.
   */
  private fun registerToken() {
    // if the account already has a stored token, send it
    if (account.fcmToken != null) {
      sendToken()
    } else {
      // The token is fetched asynchronously, and if the fetch fails nothing is stored or sent.
      FirebaseMessaging.getInstance().token
          .addOnCompleteListener { task ->
            if (!task.isSuccessful) {
              return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result
            // save the token to all the accounts.
            Account.accounts?.forEach {
              it.fcmToken = token
              it.save()
            }
            sendToken()
          }
    }
  }

  private fun sendToken() {
    // obtain a new api token if the current is invalid
    if (!account.isTokenValid()) {
      // The login call is used here instead of registerFCMToken, and its success is logged as the
      // registration.
      mailService.loginUser(account)
          .subscribeOn(Schedulers.io())
          .subscribe({ Timber.d("FCM Token registered via login") }, { Timber.e(it) })
    } else {
      // Both apiToken and fcmToken must be non-null here.
      mailService
          .registerFCMToken(account.apiToken!!, FirebaseToken(account.fcmToken!!))
          .subscribeOn(Schedulers.io())
          .subscribe({ Timber.d("FCM Token registered") }, { Timber.e(it) })
    }
  }

}
