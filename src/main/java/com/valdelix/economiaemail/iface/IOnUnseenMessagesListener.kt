/*
 * Callback that receives the List of Email that a messages request produced.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.Email

interface IOnUnseenMessagesListener {

    fun onMessagesRequestResult(messages: List<Email>)

}
