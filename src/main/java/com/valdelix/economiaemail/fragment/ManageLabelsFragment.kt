/*
 * Shows the active account's labels in a draggable list, lets the user open, create or delete a
 * label, and sends reorderings to the server. setupViews builds the adapter with the delete and
 * click listeners and this fragment as drag listener, attaches an ItemTouchHelper, then loads
 * labels. requestDrag records which label is dragged and its starting index. onDragFinished turns
 * the distance moved into a queue of one-step UP or DOWN motions for PatchLabelsRequest. Results
 * go back to MainActivity through labelDeleted and updateLabelPosition.
 */
package com.valdelix.economiaemail.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.LabelsAdapter
import com.valdelix.economiaemail.adapter.drag.helper.ItemMoveCallback
import com.valdelix.economiaemail.databinding.FragmentManageLabelsBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreRequestFragment
import com.valdelix.economiaemail.iface.IOnDragListener
import com.valdelix.economiaemail.iface.IOnLabelChangedListener
import com.valdelix.economiaemail.iface.IOnLabelDeleteListener
import com.valdelix.economiaemail.iface.IOnLabelMovedListener
import com.valdelix.economiaemail.iface.IOnLabelsClickListener
import com.valdelix.economiaemail.iface.IOnLabelsLoaded
import com.valdelix.economiaemail.request.GetLabelsRequest
import com.valdelix.economiaemail.request.api.DeleteLabelRequest
import com.valdelix.economiaemail.request.api.PatchLabelsRequest
import com.valdelix.economiaemail.request.api.PatchLabelsRequest.LABEL_MOTION
import com.valdelix.economiaemail.request.api.RefreshLabelsRequest
import com.valdelix.economiaemail.util.ViewUtil
import timber.log.Timber
import java.util.LinkedList
import java.util.Queue

class ManageLabelsFragment : CoreRequestFragment(), IOnDragListener {

    /**
     * Assigned in setupViews; the scroll listener and both drag callbacks read it, so they must
     * not run before setupViews.
     */
    lateinit var adapter: LabelsAdapter
    private lateinit var touchHelper: ItemTouchHelper

    private val binding by viewBinding (FragmentManageLabelsBinding::bind)

    override fun getTitle(): String {
        return getString(R.string.manage_labels)
    }

    override fun getGemiusScreenID(): String {
        return "manage_labels"
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // Starts with an empty list; loadLabels fills it once the requests answer.
        adapter = LabelsAdapter(ArrayList(), createDeleteLabelListener(), createOnLabelClickListener(), this)

        binding?.recycler?.adapter = adapter

        // touchHelper must be set here before any requestDrag call, since requestDrag starts the
        // drag through it.
        val callback: ItemTouchHelper.Callback = ItemMoveCallback(adapter)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(binding?.recycler)

        binding?.recycler?.addOnScrollListener(onScrollListener)
        loadLabels(adapter)
        setFabNewLabel()

        (activity as MainActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    /**
     * The getter builds a new listener object on every read; it is read once, in setupViews, so
     * only one listener is attached.
     */
    private val onScrollListener: RecyclerView.OnScrollListener
        get() = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Redraws the whole list only when scrolling comes to rest, not on every scroll
                // step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged()
                }
            }
        }

    private fun createOnLabelClickListener(): IOnLabelsClickListener {
        return object : IOnLabelsClickListener {
            override fun onLabelClicked(label: Label) {
                (activity as MainActivity).viewFragment(NewLabelFragment.newInstance(label), true)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_manage_labels

    /**
     * Two-step load: GetLabelsRequest's labels are shown first, and only after it succeeds is
     * RefreshLabelsRequest started, whose labels replace them. If the first request fails, the
     * refresh never runs. getActiveAccount must not return null, or the !! throws.
     */
    private fun loadLabels(adapter: LabelsAdapter) {
        val activeAccount = Account.getActiveAccount()!!
        runRequest(GetLabelsRequest(object : IOnLabelsLoaded {
            override fun onLabelsLoaded(labels: List<Label>) {
                adapter.updateItems(labels)
                runRequest(RefreshLabelsRequest(activeAccount, object : IOnLabelsLoaded {
                    override fun onLabelsLoaded(labels: List<Label>) {
                        adapter.updateItems(labels)
                    }

                    override fun onError(e: Throwable) {
                        ViewUtil.showSnackBar(view, e.localizedMessage ?: getString(R.string.simple_error))
                    }
                }))
            }

            override fun onError(e: Throwable) {
                ViewUtil.showSnackBar(view, e.localizedMessage ?: getString(R.string.simple_error))
            }
        }, activeAccount))
    }

    private fun createDeleteLabelListener(): IOnLabelDeleteListener {
        return object : IOnLabelDeleteListener {
            override fun onLabelDelete(label: Label) {
                // The label is deleted only after the user confirms; cancel just closes the
                // dialog.
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                        .setTitle(R.string.delete_label_title)
                        .setMessage(R.string.delete_label_dialog_info)
                        .setNegativeButton(R.string.cancel) { dialog, which -> dialog?.dismiss() }
                        .setPositiveButton(R.string.confirm) { dialog, which ->
                            runRequest(DeleteLabelRequest(Account.getActiveAccount()!!, label, labelDeleteListener))
                            dialog.dismiss()
                        }
                        .show()
            }
        }
    }

    /**
     * Built anew on each read. On success the list is reloaded through the same two-step path in
     * loadLabels and MainActivity is told which label went.
     */
    private val labelDeleteListener: IOnLabelChangedListener
        get() = object : IOnLabelChangedListener {
            override fun onError(e: Throwable) {
                Timber.e(e)
                ViewUtil.showSnackBar(requireView(), e.localizedMessage ?: getString(R.string.simple_error))
            }

            override fun onSuccess(label: Label) {
                val adapter = binding?.recycler?.adapter
                loadLabels(adapter as LabelsAdapter)
                (activity as MainActivity).labelDeleted(label)
            }
        }

    private fun setFabNewLabel() {
        binding?.addLabelFab?.setOnClickListener { (activity as MainActivity).viewFragment(NewLabelFragment(), true) }
    }

    /**
     * Shared between requestDrag and onDragFinished: the dragged label and the index it started
     * at, -1 until a drag begins.
     */
    private var label: Label? = null

    private var startDragItemIndex = -1

    override fun requestDrag(viewHolder: LabelsAdapter.ViewHolderLabels) {
        touchHelper.startDrag(viewHolder)

        // Matches by name against the row's text; if several labels match, the last one wins, and
        // if none match, the previous drag's values stay.
        adapter.labels.forEachIndexed { index, label ->
            if (label.name == viewHolder.item.text) {
                this.label = label
                startDragItemIndex = index
            }
        }
    }

    /**
     * Finds where the dragged label now sits by serverID, since the adapter's list order has
     * changed during the drag.
     */
    override fun onDragFinished() {
        var targetIndex = -1
        adapter.labels.forEachIndexed { index, label ->
            if (label.serverID == this.label?.serverID) {
                targetIndex = index
            }
        }

        // No request when the label cannot be found or was dropped where it started.
        if (targetIndex == -1 || targetIndex == startDragItemIndex) {
            return
        }

        // One motion per position the label has moved
        val labelMotions: Queue<LABEL_MOTION> = LinkedList()

        // Example: start 1, target 4 gives three DOWN motions; start 4, target 1 gives three UP
        // motions.
        if (startDragItemIndex < targetIndex) {
            for (i in startDragItemIndex until targetIndex) {
                labelMotions.add(LABEL_MOTION.DOWN)
            }
        } else {
            for (i in targetIndex until startDragItemIndex) {
                labelMotions.add(LABEL_MOTION.UP)
            }
        }

        // The progress bar stays visible until one of the moved-listener callbacks hides it.
        binding?.progressManageLabels?.visibility = View.VISIBLE
        runRequest(PatchLabelsRequest(createOnLabelMovedListener(label!!), Account.getActiveAccount()!!, labelMotions, label!!))
    }

    private fun createOnLabelMovedListener(label: Label): IOnLabelMovedListener {
        return object : IOnLabelMovedListener {
            /**
             * successLabelMoves holds the motions that went through before the failure. Nothing is
             * done if the view is gone. Otherwise, when some moves succeeded, MainActivity applies
             * them and the adapter is refilled from MainActivity's labels, unless that list is
             * empty.
             */
            override fun onError(e: Throwable, successLabelMoves: Queue<LABEL_MOTION>) {
                Timber.e(e)
                view?.let {
                    binding?.progressManageLabels?.visibility = View.GONE
                    ViewUtil.showSnackBar(it, e.localizedMessage ?: getString(R.string.simple_error))
                    if (!successLabelMoves.isEmpty()) {
                        (activity as MainActivity).updateLabelPosition(successLabelMoves, label)

                        val labels = (activity as MainActivity).labels
                        if (labels.isNotEmpty()) {
                            adapter.updateItems(labels)
                        }
                    }
                }
            }

            /**
             * All motions succeeded, so MainActivity applies the whole queue; the adapter already
             * shows the dragged order.
             */
            override fun onSuccess(successLabelMoves: Queue<LABEL_MOTION>) {
                (activity as MainActivity).updateLabelPosition(successLabelMoves, label)
                binding?.progressManageLabels?.visibility = View.GONE
            }
        }
    }
}
