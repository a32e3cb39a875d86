/*
 * Handles a SafetyNet reCAPTCHA response: a non-empty token goes to the retry function, otherwise
 * a verification-failed snackbar is shown.
 */
package com.valdelix.economiaemail.fragment

import android.view.View

import com.google.android.gms.safetynet.SafetyNetApi
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.util.ViewUtil

/**
 * Recaptcha verification callback. Runs another function, which requires token as an argument,
 * after token verification.
 */
internal class RecaptchaResponseHandler(
  private val retryFunction: (String) -> Unit,
  private val fragment: NewMessageFragment
): (SafetyNetApi.RecaptchaTokenResponse) -> Unit {
  override fun invoke(response: SafetyNetApi.RecaptchaTokenResponse) {
    val tokenResult = response.tokenResult

    // Comparing with true makes a null token take the failure branch, like an empty one.
    if (tokenResult?.isNotEmpty() == true) {
      retryFunction.invoke(tokenResult)
    } else {
      // Nothing is shown when the fragment currently has no view.
      fragment.view?.let {
        val snackbarMsg = fragment.getString(R.string.verification_failed)
        ViewUtil.showSnackBar(it, snackbarMsg)
      }
    }
  }
}
