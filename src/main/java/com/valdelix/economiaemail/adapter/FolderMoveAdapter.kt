/*
 * Shows a fixed list of folders by name and reports the tapped folder to the listener given at
 * construction. The list can't be changed here, so a different set of folders needs a new adapter.
 */
package com.valdelix.economiaemail.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.databinding.FolderItemBinding
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.iface.IOnFolderClickedListener

/**
 * The folders offered as move targets; a tap passes the folder on.
 */
class FolderMoveAdapter(
    private val folders: List<InboxFolder>,
    private val onFolderClickedListener: IOnFolderClickedListener
) : RecyclerView.Adapter<FolderMoveAdapter.ViewHolder>() {

    class ViewHolder(val binding: FolderItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(FolderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = folders.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folder = folders[position]
        holder.binding.folderName.text = folder.name
        // The folder is captured when the row is bound, and a recycled row is bound again, so the
        // captured folder always matches the name shown.
        holder.itemView.setOnClickListener { onFolderClickedListener.onFolderClicked(folder) }
    }
}
