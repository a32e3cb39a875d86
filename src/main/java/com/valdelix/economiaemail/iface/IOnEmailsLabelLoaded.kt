/*
 * Callback that delivers the loaded list of email-label links.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.EmailLabel

interface IOnEmailsLabelLoaded {
    fun onEmailLabelsLoaded(labels: List<EmailLabel>)
}
