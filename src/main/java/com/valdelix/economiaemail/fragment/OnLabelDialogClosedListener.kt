/*
 * Compares the labels reloaded after the label dialog closes with the label ids that were selected
 * and unselected before it opened. It sends the fragment a change request for each label whose
 * state flipped.
 */
package com.valdelix.economiaemail.fragment

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.util.ViewUtil

/**
 * Listener triggered when the labels are loaded after the label dialog is closed
 */
internal class OnLabelDialogClosedListener (
    private val beforeDialogChangeNonSelectedLabels: Set<String>,
    private val fragment: MessageDetailFragment,
    private val allLabels: List<Label>,
    private val beforeDialogChangeSelectedLabelValues: Set<String>
): IOnLabelsLoaded {

    override fun onLabelsLoaded(labels: List<Label>) {
        // A request is sent only when labelToAdd contradicts the label's pre-dialog set. For
        // example, a label now marked to add whose serverID was unselected triggers a request,
        // while one that was already selected does not.
        labels.forEach { label ->
            if (label.labelToAdd && beforeDialogChangeNonSelectedLabels.contains(label.serverID)) {
                fragment.changeLabelForEmailRequest(
                    label,
                    allLabels
                )
            } else if (!label.labelToAdd && beforeDialogChangeSelectedLabelValues.contains(label.serverID)) {
                // Removals also flag MainActivity to refresh the label folder, so the fragment
                // must be attached to a MainActivity for the cast to succeed.
                fragment.changeLabelForEmailRequest(label, allLabels)
                (fragment.activity as MainActivity).refreshEmailForLabelFolder = true
            }
        }
    }

    override fun onError(e: Throwable) {
        // The error snackbar appears only while the fragment still has a view; otherwise the error
        // is dropped silently.
        fragment.view?.let { view ->
            ViewUtil.showSnackBar(view, fragment.getString(R.string.simple_error))
        }
    }
}
