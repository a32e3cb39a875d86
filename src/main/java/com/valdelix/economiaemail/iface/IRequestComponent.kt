/*
 * Contract for running a CoreRequest and for cancelling requests.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.request.CoreRequest

interface IRequestComponent {

    fun runRequest(request: CoreRequest)

    fun cancelRequests()

}
