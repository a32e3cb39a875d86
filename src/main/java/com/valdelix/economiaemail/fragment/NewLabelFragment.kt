/*
 * Shows a form for a label's name and one of six colours, with a live preview chip, and saves it
 * through a server request. Arguments decide the mode: a Label argument means edit, with a delete
 * button; none means create. Save sends AddLabelRequest or PatchLabelRequest, and delete sends
 * DeleteLabelRequest after confirmation. Each success tells MainActivity about the change and
 * leaves the screen. selectedColor is shared by the colour buttons, the preview and the request.
 */
package com.valdelix.economiaemail.fragment

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.databinding.FragmentNewLabelBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.ArgumentRequestCoreFragment
import com.valdelix.economiaemail.iface.IOnLabelChangedListener
import com.valdelix.economiaemail.request.api.AddLabelRequest
import com.valdelix.economiaemail.request.api.DeleteLabelRequest
import com.valdelix.economiaemail.request.api.PatchLabelRequest
import com.valdelix.economiaemail.util.ViewUtil
import com.valdelix.economiaemail.view.RoundedBackgroundSpan
import timber.log.Timber

/**
 * Creates a label, or edits and deletes the one it was given. Opened from the label dialog, it
 * reports a new label under "newLabelFragmentResult" / "newLabelAdded" so the dialog reopens.
 */
class NewLabelFragment : ArgumentRequestCoreFragment() {

    /**
     * The code reads this with ?. everywhere, so each use is skipped quietly when it yields null.
     */
    private val binding by viewBinding(FragmentNewLabelBinding::bind)

    /**
     * The label being edited; null when a new label is created.
     */
    private var label: Label? = null
    /**
     * getBoolean falls back to false when the key is absent, so the edit-mode newInstance leaves
     * it false.
     */
    private var fromLabelDialog = false
    /**
     * Server color code, 0 to 5, as in Label.colorValue.
     */
    private var selectedColor = 0

    override fun extractArguments(arguments: Bundle) {
        // An absent key yields null here, which switches the screen to create mode.
        label = arguments.getSerializable(ARG_LABEL) as Label?
        fromLabelDialog = arguments.getBoolean(ARG_FROM_LABEL_DIALOG)
    }

    override fun getLayoutId() = R.layout.fragment_new_label

    override fun getTitle(): String = label?.name ?: getString(R.string.new_label)

    override fun getGemiusScreenID() = "new_label"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // super.onCreate runs extractArguments first, so label is already set here; editing a
        // label with color 3 preselects yellow, and a new label starts at 0, blue.
        selectedColor = label?.color ?: 0
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // If binding is null the listeners are not set, but selectColor below still stores the
        // initial colour.
        binding?.run {
            etLabelName.setText(label?.name)
            // Added after the setText above, so filling in the existing name does not fire it; the
            // first preview comes from selectColor at the end.
            etLabelName.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updatePreview()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // These codes match the branches in selectColor and are sent unchanged as the label's
            // colour.
            selectLabelBlueWrapper.setOnClickListener { selectColor(0) }
            selectLabelRedWrapper.setOnClickListener { selectColor(1) }
            selectLabelGreenWrapper.setOnClickListener { selectColor(2) }
            selectLabelYellowWrapper.setOnClickListener { selectColor(3) }
            selectLabelPurpleWrapper.setOnClickListener { selectColor(4) }
            selectLabelBlackWrapper.setOnClickListener { selectColor(5) }
            // Only an existing label can be deleted.
            deleteBtn.visibility = if (label != null) View.VISIBLE else View.GONE
            // The button is hidden when label is null, and the let also guards the click.
            deleteBtn.setOnClickListener { label?.let { onDeleteClick(it) } }
        }
        selectColor(selectedColor)
    }

    /**
     * Exactly one check mark is visible for a code from 0 to 5. Any other value is still stored
     * and sent, but shows no mark.
     */
    private fun selectColor(color: Int) {
        selectedColor = color
        binding?.run {
            selectLabelBlueSelected.visibility = if (color == 0) View.VISIBLE else View.GONE
            selectLabelRedSelected.visibility = if (color == 1) View.VISIBLE else View.GONE
            selectLabelGreenSelected.visibility = if (color == 2) View.VISIBLE else View.GONE
            selectLabelYellowSelected.visibility = if (color == 3) View.VISIBLE else View.GONE
            selectLabelPurpleSelected.visibility = if (color == 4) View.VISIBLE else View.GONE
            selectLabelBlackSelected.visibility = if (color == 5) View.VISIBLE else View.GONE
        }
        updatePreview()
    }

    /**
     * Shows the typed name as a label chip in the sample message row.
     */
    private fun updatePreview() {
        // Returns with nothing drawn when there is no binding.
        val labels = binding?.labels ?: return
        val name = binding?.etLabelName?.text?.toString().orEmpty()
        // A blank name such as "   " hides the chip instead of drawing an empty one.
        if (name.isBlank()) {
            labels.visibility = View.GONE
            return
        }
        // A throwaway Label is built only to map the code to a colour resource through colorValue;
        // it is not saved here.
        val colorRes = Label().apply { color = selectedColor }.colorValue
        // Yellow gets black text; every other colour gets white.
        val textColor = if (colorRes == R.color.labelYellow) R.color.black else R.color.white
        // The corner radius is 6 scaled pixels; at a scaledDensity of 2.0 this is 12 px.
        val cornerPx = 6 * resources.displayMetrics.scaledDensity
        labels.text = SpannableString(name).apply {
            setSpan(RoundedBackgroundSpan(requireContext(), colorRes, textColor, cornerPx), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        labels.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.new_label_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.saveLabel) {
            saveLabel()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveLabel() {
        // The name is trimmed, so "  Work " is saved as "Work", and an all-space name becomes
        // empty.
        val name = binding?.etLabelName?.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) {
            // The field shows the label_name string as its error, and nothing is sent.
            binding?.etLabelName?.error = getString(R.string.label_name)
            return
        }
        ViewUtil.hideSoftKeyboard(binding?.etLabelName)
        // With no active account the method returns silently, after the keyboard is already
        // hidden.
        val account = Account.getActiveAccount() ?: return
        // The local copy lets the else branch use a non-null label.
        val label = this.label
        if (label == null) {
            runRequest(AddLabelRequest(object : IOnLabelChangedListener {
                override fun onSuccess(label: Label) {
                    (activity as? MainActivity)?.addNewLabel(label)
                    if (fromLabelDialog) {
                        // The result is sent only when the screen was opened from the label
                        // dialog, so the dialog can reopen with the new label.
                        setFragmentResult("newLabelFragmentResult", bundleOf("newLabelAdded" to true))
                    }
                    activity?.onBackPressed()
                }

                override fun onError(e: Throwable) = showError(e)
            }, account, name, selectedColor))
        } else {
            // The label is changed in memory before the request, so if the request fails it keeps
            // the new name and colour.
            label.name = name
            label.color = selectedColor
            runRequest(PatchLabelRequest(object : IOnLabelChangedListener {
                override fun onSuccess(label: Label) {
                    (activity as? MainActivity)?.updateLabel(label)
                    activity?.onBackPressed()
                }

                override fun onError(e: Throwable) = showError(e)
            }, account, label))
        }
    }

    /**
     * Nothing is sent unless the user confirms in this dialog.
     */
    private fun onDeleteClick(label: Label) {
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(R.string.delete_label_title)
            .setMessage(R.string.delete_label_dialog_info)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog?.dismiss() }
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                val account = Account.getActiveAccount()
                // Without an active account, confirming just closes the dialog.
                if (account != null) {
                    runRequest(DeleteLabelRequest(account, label, object : IOnLabelChangedListener {
                        override fun onSuccess(label: Label) {
                            (activity as? MainActivity)?.labelDeleted(label)
                            activity?.onBackPressed()
                        }

                        override fun onError(e: Throwable) = showError(e)
                    }))
                }
                // The dialog closes right away whether or not a request was started; the result
                // arrives later through the listener.
                dialog.dismiss()
            }
            .show()
    }

    private fun showError(e: Throwable) {
        Timber.e(e)
        // Uses the exception's localized message or the generic simple_error text, and shows
        // nothing if the view is already gone.
        view?.let { ViewUtil.showSnackBar(it, e.localizedMessage ?: getString(R.string.simple_error)) }
    }

    companion object {
        const val ARG_LABEL = "argLabel"
        const val ARG_FROM_LABEL_DIALOG = "argFromLabelDialog"

        /**
         * Opens the fragment to edit and delete the given label.
         */
        fun newInstance(label: Label) = NewLabelFragment().apply {
            // Only the label is passed, so fromLabelDialog reads as false.
            arguments = bundleOf(ARG_LABEL to label)
        }

        /**
         * A new label; with fromLabelDialog set, adding it is reported back to the label dialog.
         */
        fun newInstance(fromLabelDialog: Boolean) = NewLabelFragment().apply {
            // No label is passed, so the screen opens in create mode and hides the delete button.
            arguments = bundleOf(ARG_FROM_LABEL_DIALOG to fromLabelDialog)
        }
    }
}
