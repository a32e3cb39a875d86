/*
 * Returns the fully loaded email detail, or the error that stopped the loading.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnMessageDetailLoadedListener {
    fun onMessageDetail(email: Email)
    fun onLoadingError(error: Throwable)
}
