package com.valdelix.economiaemail.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.databinding.LabelItemBinding
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.iface.IOnDragListener
import com.valdelix.economiaemail.iface.IOnLabelDeleteListener
import com.valdelix.economiaemail.iface.IOnLabelsClickListener
import java.util.Collections

/**
 * The labels of the manage screen. A tap opens the label, swiping a row aside asks to delete it,
 * and touching the drag handle starts a reorder (see ItemMoveCallback).
 */
class LabelsAdapter(
    val labels: MutableList<Label>,
    private val onLabelDeleteListener: IOnLabelDeleteListener,
    private val onLabelsClickListener: IOnLabelsClickListener,
    private val onDragListener: IOnDragListener
) : RecyclerView.Adapter<LabelsAdapter.ViewHolderLabels>() {

    class ViewHolderLabels(val binding: LabelItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val item: TextView = binding.item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderLabels {
        return ViewHolderLabels(LabelItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = labels.size

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolderLabels, position: Int) {
        val label = labels[position]
        holder.item.text = label.name
        holder.binding.itemImg.setImageResource(label.drawableId)
        holder.binding.swipeItemLayout.close(false)
        // The row slides back at once; deleting waits for the listener's confirmation.
        holder.binding.swipeItemLayout.onSwiped = { layout, _ ->
            layout.close()
            onLabelDeleteListener.onLabelDelete(label)
        }
        holder.binding.deleteIcon.setOnClickListener { onLabelDeleteListener.onLabelDelete(label) }
        holder.binding.itemWrapper.setOnClickListener { onLabelsClickListener.onLabelClicked(label) }
        holder.binding.dragImg.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                onDragListener.requestDrag(holder)
            }
            false
        }
    }

    fun updateItems(items: List<Label>) {
        // A copy first, in case items is this adapter's own list.
        val newItems = ArrayList(items)
        labels.clear()
        labels.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Moves the dragged row one step at a time, so the others keep their order.
     */
    fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) Collections.swap(labels, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1) Collections.swap(labels, i, i - 1)
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    fun onRowClear() {
        onDragListener.onDragFinished()
    }
}
