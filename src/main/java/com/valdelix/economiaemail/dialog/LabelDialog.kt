/*
 * Modal label picker for one email. It shows the AddLabelsAdapter list, and on confirm hands
 * onDialogClosed the labels whose checked state differs from the email's current labels, then
 * closes. A separate row closes it and opens NewLabelFragment instead. When the dialog is built
 * with newLabelAdded set, the last row is scrolled to and pre-checked.
 */
package com.valdelix.economiaemail.dialog

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.AddLabelsAdapter
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.fragment.NewLabelFragment
import com.valdelix.economiaemail.iface.IOnLabelsLoaded

class LabelDialog(private val mainActivity: MainActivity,
                  var addLabelsAdapter: AddLabelsAdapter,
                  var email: Email,
                  var onDialogClosed: IOnLabelsLoaded,
                  var newLabelAdded: Boolean
) : AppCompatDialog(mainActivity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_labels)
        // WRAP_CONTENT on both axes sizes the dialog window to its content.
        window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler?.adapter = addLabelsAdapter

        addOnConfirmClick()

        addOnCancelClick()

        addOnNewLabelClick()

        super.onCreate(savedInstanceState)

        // The last adapter row is taken to be the new label. For example, five rows give position
        // 4, which is scrolled to and marked checked. The itemCount > 0 guard keeps the index from
        // becoming -1.
        if (newLabelAdded && addLabelsAdapter.itemCount > 0) {
            val newLabelPosition: Int = addLabelsAdapter.itemCount - 1
            recycler?.scrollToPosition(newLabelPosition)
            addLabelsAdapter.labels[newLabelPosition].labelToAdd = true
        }

    }

    private fun addOnNewLabelClick() {
        findViewById<LinearLayout>(R.id.addNewLabelWrapper)?.setOnClickListener {
            dismiss()
            mainActivity.viewFragment(NewLabelFragment.newInstance(true), true)
        }
    }

    private fun addOnCancelClick() {
        findViewById<Button>(R.id.cancel)?.setOnClickListener { dismiss() }
    }

    /**
     * Labels are matched by serverID, not by object identity. Example: the email has A and B, and
     * the rows show A checked, B unchecked and C checked; the result is [B, C]. An empty list is
     * still passed to the callback before dismiss.
     */
    private fun addOnConfirmClick() {
        findViewById<Button>(R.id.confirm)?.setOnClickListener {
            val changedLabels = mutableListOf<Label>()

            // Checked labels the email lacks and unchecked labels the email has are both passed on
            for (label: Label in addLabelsAdapter.labels) {
                if (label.labelToAdd) {
                    if (email.labels.isEmpty() || !email.labels.any { it.serverID == label.serverID }) {
                        changedLabels.add(label)
                    }
                } else {
                    if (email.labels.isNotEmpty() && email.labels.any { it.serverID == label.serverID }) {
                        changedLabels.add(label)
                    }
                }
            }

            onDialogClosed.onLabelsLoaded(changedLabels)
            dismiss()
        }
    }


}
