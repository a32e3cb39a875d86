package com.valdelix.economiaemail.fragment.core

import com.valdelix.economiaemail.iface.IRequestComponent
import com.valdelix.economiaemail.request.CoreRequest

/**
 * A screen that runs requests. Every request started through runRequest is tracked, so
 * cancelRequests can pause all of them together.
 */
abstract class CoreRequestFragment : CoreFragment(), IRequestComponent {

    private val requests = arrayListOf<CoreRequest>()

    override fun runRequest(request: CoreRequest) {
        requests.add(request)
        request.start()
    }

    /**
     * Paused requests are removed from tracking.
     */
    override fun cancelRequests() {
        requests.forEach { it.pause() }
        requests.clear()
    }
}
