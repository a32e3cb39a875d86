package com.valdelix.economiaemail.adapter.attachment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Attachment
import com.valdelix.economiaemail.util.StringUtils
import java.io.File

/**
 * Attachment rows with name, size and a preview; subclasses pick the row layout. Images that are
 * on the device are previewed, other attachments show a generic icon.
 */
abstract class BaseAttachmentsAdapter(attachments: List<Attachment>) :
    RecyclerView.Adapter<BaseAttachmentsAdapter.ViewHolder>() {

    val attachmentList: MutableList<Attachment> = attachments.toMutableList()

    /**
     * What a row asks of its screen: fetching an attachment's file, and saving it elsewhere.
     */
    interface OnActionClickListener {
        fun onDownloadClick(attachment: Attachment, callback: (File) -> Unit)
        fun onSaveClick(attachment: Attachment)
    }

    /**
     * attachmentSave exists only in attachment_item and deleteBtn only in attachment_new_item.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val attachmentLabel: TextView = itemView.findViewById(R.id.attachmentLabel)!!
        val attachmentSize: TextView = itemView.findViewById(R.id.attachmentSize)!!
        val attachmentPreview: ImageView = itemView.findViewById(R.id.attachmentPreview)!!
        val attachmentSave: ImageView? = itemView.findViewById(R.id.attachmentSave)
        val deleteBtn: ImageView? = itemView.findViewById(R.id.deleteBtn)
        var item: Attachment? = null
    }

    abstract fun getLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false))
    }

    override fun getItemCount() = attachmentList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachment = attachmentList[position]
        holder.item = attachment
        holder.attachmentLabel.text = attachment.name
        holder.attachmentSize.text = attachment.size?.let { StringUtils.getDataString(it) }
        val path = attachment.path
        if (attachment.type == Attachment.TYPE_IMAGE && path != null) {
            Glide.with(holder.attachmentPreview).load(File(path)).into(holder.attachmentPreview)
        } else {
            Glide.with(holder.attachmentPreview).clear(holder.attachmentPreview)
            holder.attachmentPreview.setImageResource(R.drawable.ic_attach)
        }
    }
}
