/*
 * Reports, with no data, whether a change to messages succeeded or failed.
 */
package com.valdelix.economiaemail.iface

interface IOnMessagesChangedListener {
    fun onSuccess()
    fun onError()
}
