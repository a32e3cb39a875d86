/*
 * Shows every label with a check state that lives on each Label object, in labelToAdd, not in the
 * adapter. The init block seeds the flags by matching serverID against the email's labels, and
 * each tap flips one flag. The caller reads the labels list afterwards to find the chosen set.
 */
package com.valdelix.economiaemail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.databinding.AddLabelItemBinding
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.Label

/**
 * The labels of the label dialog. labelToAdd starts as whether the email has the label, and a tap
 * toggles it.
 */
class AddLabelsAdapter(
    val labels: List<Label>,
    email: Email
) : RecyclerView.Adapter<AddLabelsAdapter.ViewHolder>() {

    init {
        labels.forEach { label ->
            label.labelToAdd = email.labels.any { it.serverID == label.serverID }
        }
    }

    class ViewHolder(val binding: AddLabelItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(AddLabelItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = labels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val label = labels[position]
        holder.binding.item.text = label.name
        holder.binding.itemImg.setImageResource(label.drawableId)
        holder.binding.selectIcon.isSelected = label.labelToAdd
        holder.itemView.setOnClickListener {
            label.labelToAdd = !label.labelToAdd
            // Uses bindingAdapterPosition, not the bind-time position, so the row that now holds
            // this label is the one redrawn.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
