/*
 * Reports the result of a login: the account's inbox folders on success, or a LoginResult and an
 * optional Throwable on failure.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.LoginResult
import java.util.ArrayList

interface IOnLoginInteractionListener {
    fun onLogin(folders: ArrayList<InboxFolder>)
    fun onLoginFailed(result: LoginResult, e: Throwable?)
}
