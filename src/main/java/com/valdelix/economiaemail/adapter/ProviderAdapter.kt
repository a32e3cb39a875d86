/*
 * Shows a fixed array of address suffixes as labels and hands the tapped string to the listener
 * given at construction. The array is kept as passed, so its order is the order on screen.
 */
package com.valdelix.economiaemail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.databinding.ProviderLabelBinding
import com.valdelix.economiaemail.iface.IOnProviderClicked

/**
 * The address suffixes offered at login (R.array.providers); a tap passes the suffix on.
 */
class ProviderAdapter(
    private val providers: Array<String>,
    private val onProviderClicked: IOnProviderClicked
) : RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {

    class ViewHolder(val binding: ProviderLabelBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ProviderLabelBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = providers.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val provider = providers[position]
        holder.binding.providerLabel.text = provider
        // The listener gets the suffix text itself, not its position.
        holder.itemView.setOnClickListener { onProviderClicked.onProviderClicked(provider) }
    }
}
