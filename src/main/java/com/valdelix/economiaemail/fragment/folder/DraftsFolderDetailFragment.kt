/*
 * Builds the drafts folder screen: newInstance stores the given folder in a new arguments bundle
 * under ARG_FOLDER.
 */
package com.valdelix.economiaemail.fragment.folder

import android.os.Bundle
import com.valdelix.economiaemail.db.InboxFolder

/**
 * The drafts folder; tapping a draft opens it for editing (see BaseFolderDetailFragment).
 */
class DraftsFolderDetailFragment : BaseFolderDetailFragment() {
    companion object {
        fun newInstance(inboxFolder: InboxFolder): DraftsFolderDetailFragment {
            return DraftsFolderDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_FOLDER, inboxFolder)
                }
            }
        }
    }

    /**
     * CoreFragment logs this as the screen name on every resume.
     */
    override fun getGemiusScreenID(): String = "drafts_folder"
}
