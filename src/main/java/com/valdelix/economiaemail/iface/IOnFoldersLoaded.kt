/*
 * Returns the loaded inbox folders as an ArrayList, or the error that occurred.
 */
package com.valdelix.economiaemail.iface

import com.valdelix.economiaemail.db.InboxFolder
import java.util.ArrayList

interface IOnFoldersLoaded {
    fun onFolders(folders: ArrayList<InboxFolder>)
    fun onError(e: Throwable)
}
