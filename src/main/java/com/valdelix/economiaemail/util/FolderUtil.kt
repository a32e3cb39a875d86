/*
 * Orders and restructures an account's folder tree held in InboxFolder.subFolders lists.
 * structureFolders turns a flat list with parent links into a tree and keeps only top-level
 * folders in the list. sortAndMapDefault then places default folders first in a fixed order, and
 * flattenFolders turns the tree back into a list. @Synchronized on these companion functions locks
 * the companion object, so they never run concurrently.
 */
package com.valdelix.economiaemail.util

import com.valdelix.economiaemail.db.InboxFolder
import kotlin.comparisons.nullsLast

class FolderUtil {
    companion object {
        const val INBOX = "inbox"
        const val BULK = "bulk"
        const val DRAFTS = "drafts"
        const val SENT = "sent"
        const val TO_SEND = "to_send"
        const val TRASH = "trash"
        const val SPAM = "spam"

        /**
         * A default folder whose systemName is absent here gets null and, through nullsLast, sorts
         * after every ranked default.
         */
        val DEFAULT_FOLDER_ORDER = hashMapOf(
            INBOX to 0,
            BULK to 1,
            DRAFTS to 2,
            SENT to 3,
            TO_SEND to 4,
            TRASH to 5,
            SPAM to 6
        )

        @Synchronized
        fun sortAndMapDefault(folder: InboxFolder) {
            // Only the first level uses the default-first order; every deeper level goes through
            // sortAlphabetically, which compares normalized lowercase names with null names last.
            folder.subFolders.sortWith { f1, f2 ->
                when {
                    // If both are default folders, sort them according to the defined order
                    f1.isDefault && f2.isDefault -> {
                        nullsLast<Int>().compare(DEFAULT_FOLDER_ORDER[f1.systemName], DEFAULT_FOLDER_ORDER[f2.systemName])
                    }
                    // If only f1 is default, it should come first
                    f1.isDefault && !f2.isDefault -> {
                        -1
                    }
                    // If only f2 is default, f1 should come after
                    !f1.isDefault && f2.isDefault -> {
                        1
                    }
                    // If neither are default folders, sort them alphabetically by name
                    else -> {
                        nullsLast<String>().compare(
                        StringUtils.normalizeString(f1.name?.lowercase()),
                        StringUtils.normalizeString(f2.name?.lowercase())
                        )
                    }
                }
            }

            folder.subFolders.forEach {
                sortAlphabetically(it)
            }
        }

        private fun sortAlphabetically(folder: InboxFolder) {
            folder.subFolders.sortWith { f1, f2 ->
                nullsLast<String>().compare(
                    StringUtils.normalizeString(f1.name?.lowercase()),
                    StringUtils.normalizeString(f2.name?.lowercase())
                )
            }
            folder.subFolders.forEach {
                sortAlphabetically(it)
            }
        }

        @Synchronized
        fun structureFolders(folders: ArrayList<InboxFolder>, mainFolder: InboxFolder) {
            // Child lists are cleared first, otherwise a second call would add each folder to its
            // parent again.
            mainFolder.subFolders.clear()
            folders.forEach {
                it.subFolders.clear()
            }

            folders.forEach {
                it.parentFolder?.subFolders?.add(it)
            }

            // Keeps only folders whose direct parent is mainFolder, so [A, A/1, B] becomes [A, B],
            // with A/1 now reached through A.subFolders.
            folders.removeAll { it.parentFolder != mainFolder }
        }

        @Synchronized
        fun flattenFolders(folders: ArrayList<InboxFolder>): ArrayList<InboxFolder> {
            // Walks depth-first, adding each folder before its children, so [A with A1 and A2, B]
            // becomes [A, A1, A2, B].
            val result = ArrayList<InboxFolder>()

            folders.forEach { folder ->
                result.add(folder)
                if (folder.subFolders.isNotEmpty()) {
                    val subFolders = flattenFolders(folder.subFolders)
                    result.addAll(subFolders)
                }
            }
            return result
        }
    }
}
