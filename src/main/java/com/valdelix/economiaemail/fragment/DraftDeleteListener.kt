/*
 * Writes the outcome of a draft deletion to the Timber log: info level on success, error level on
 * failure.
 */
package com.valdelix.economiaemail.fragment

import com.valdelix.economiaemail.iface.IOnMessagesChangedListener
import com.valdelix.economiaemail.model.exception.InternalLog

import timber.log.Timber

/**
 * Logs the result of deleting an email draft.
 */
internal class DraftDeleteListener: IOnMessagesChangedListener {
  override fun onSuccess() {
    Timber.i("Email draft deleted")
  }

  override fun onError() {
    Timber.e(InternalLog("DraftsOperationError", "Error while deleting draft email"))
  }
}
