package com.valdelix.economiaemail.fragment

import com.valdelix.economiaemail.enums.EmailSendError
import com.valdelix.economiaemail.iface.IOnMessagesChangedListener

/**
 * Listener for email sending, responsible for calling interface function after the operation finishes.
 *
 * @property fragment fragment that we're sending the email from.
 */
internal class SendEmailMessagesListener(
  private val fragment: NewMessageFragment
): IOnMessagesChangedListener {
  override fun onSuccess() {
    // Safe call: with no result listener set on the fragment, nothing is notified.
    fragment.onNewMessageResultListener?.onSendingSuccess()
  }

  override fun onError() {
    fragment.onNewMessageResultListener?.onSendingFailure(EmailSendError.UNKNOWN)
  }
}
