/*
 * Builds the message list screen for an ordinary folder: newInstance puts the folder, and the
 * label when one is given, into a new arguments bundle.
 */
package com.valdelix.economiaemail.fragment.folder

import android.os.Bundle
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label

/**
 * The message list of an ordinary folder, optionally filtered by one label.
 */
class FolderDetailFragment : BaseFolderDetailFragment() {
    companion object {
        fun newInstance(inboxFolder: InboxFolder, label: Label? = null): FolderDetailFragment {
            return FolderDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_FOLDER, inboxFolder)
                    // With no label, the key is left out of the bundle rather than stored as null.
                    label?.let { putSerializable(ARG_LABEL, it) }
                }
            }
        }
    }

    /**
     * Sent with each screen-view event as additional_info; when the folder is null the parameter
     * is left out.
     */
    override fun getGemiusAdditionalInfo(): String? = inboxFolder?.name
}
