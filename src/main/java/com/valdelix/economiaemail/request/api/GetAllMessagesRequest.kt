package com.valdelix.economiaemail.request.api

import android.content.Context

import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnMessagesListener

/**
 * Reloads the first count emails of a folder in one page, so a refresh keeps the list length; an
 * empty list reloads one page.
 */
class GetAllMessagesRequest(
    account: Account,
    folder: InboxFolder,
    count: Int,
    forceReload: Boolean,
    onMessagesListener: IOnMessagesListener?,
    context: Context?,
    labelId: String?
) : GetMessagesRequest(account, folder, 0, maxOf(count, InboxFolder.PAGE_SIZE), forceReload, onMessagesListener, context, labelId)
