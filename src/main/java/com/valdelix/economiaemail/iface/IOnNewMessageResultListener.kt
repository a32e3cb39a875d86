/*
 * Follows sending and draft saving as separate flows, each with its own success and failure
 * callbacks. It is also asked to remove a draft through a DestroyMessagesRequest.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.enums.EmailSendError
import com.valdelix.economiaemail.request.api.DestroyMessagesRequest

interface IOnNewMessageResultListener {
    fun onSendingStarted()
    fun onSendingFailure(error: EmailSendError)
    fun onSendingSuccess()
    fun onDraftFailure(error: EmailSendError)
    fun onDraftSuccess()
    fun onDraftRemove(destroyMessagesRequest: DestroyMessagesRequest)
}
