/*
 * Predicate that is true for any CoreRequest except a GetMenuItemsRequest.
 */
package com.valdelix.economiaemail.activity

import com.valdelix.economiaemail.request.CoreRequest
import com.valdelix.economiaemail.request.GetMenuItemsRequest

internal object CancelRequestsFilter: (CoreRequest) -> Boolean {
    override fun invoke(it: CoreRequest) = it !is GetMenuItemsRequest
}
