/*
 * Reports whether an app update is available, or that the check failed.
 */
package com.valdelix.economiaemail.iface

interface IOnAppUpdateRequestResult {
    fun onAppUpdateRequestResult(updateAvailable: Boolean)
    fun onError()
}
