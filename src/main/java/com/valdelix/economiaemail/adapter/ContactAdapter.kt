/*
 * Holds a replaceable list of contacts and shows each one as its name, hidden when blank, and its
 * address. setItems swaps the whole list and redraws every row. The click listener is optional and
 * is read at tap time, so it can be set before or after items arrive.
 */
package com.valdelix.economiaemail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.databinding.ContactItemBinding
import com.valdelix.economiaemail.db.Contact
import com.valdelix.economiaemail.iface.IOnContactClickedListener

/**
 * Contact suggestions shown while an address is typed; a tap passes the contact on.
 */
class ContactAdapter : RecyclerView.Adapter<ContactAdapter.ViewHolder>() {

    private val items = ArrayList<Contact>()
    private var onContactClickedListener: IOnContactClickedListener? = null

    class ViewHolder(val binding: ContactItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ContactItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = items[position]
        holder.binding.personalTxt.text = contact.personal
        holder.binding.personalTxt.visibility = if (contact.personal.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.binding.addressTxt.text = contact.emailAddress
        // The listener field is read when the tap happens, so setting it to null later also
        // silences rows that are already bound.
        holder.itemView.setOnClickListener { onContactClickedListener?.onContactClicked(contact) }
    }

    fun setItems(contacts: List<Contact>) {
        // Contacts are copied into the adapter's own list, so later changes to the caller's list
        // don't show until setItems is called again.
        items.clear()
        items.addAll(contacts)
        notifyDataSetChanged()
    }

    fun setOnContactClickedListener(listener: IOnContactClickedListener?) {
        onContactClickedListener = listener
    }
}
