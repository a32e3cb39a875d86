/*
 * Adapter for attachments on a message being written; it keeps the base adapter's binding and adds
 * a delete button that removes the row's attachment.
 */
package com.valdelix.economiaemail.adapter.attachment

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.db.Attachment

class NewAttachmentAdapter(attachments: List<Attachment>) :
    BaseAttachmentsAdapter(attachments) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The safe call skips wiring when the layout has no delete button; notifyDataSetChanged
        // redraws every row because later positions shift after the removal.
        holder.deleteBtn?.setOnClickListener {
            attachmentList.remove(holder.item)
            notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.attachment_new_item
}
