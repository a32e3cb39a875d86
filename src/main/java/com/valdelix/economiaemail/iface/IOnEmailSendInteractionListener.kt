/*
 * Follows sending an email: start, success, or a failure with an EmailSendError. It is also asked
 * to remove the draft through a DestroyMessagesRequest, and is told when a recaptcha site key must
 * be solved for that email.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.enums.EmailSendError
import com.valdelix.economiaemail.request.api.DestroyMessagesRequest

interface IOnEmailSendInteractionListener {
    fun onSuccess(email: Email)
    fun onStarted()
    fun onFail(error: EmailSendError, email: Email)
    fun removeFromDrafts(destroyMessagesRequest: DestroyMessagesRequest)
    fun onRecaptchaNeeded(siteKey: String, email: Email)
}
