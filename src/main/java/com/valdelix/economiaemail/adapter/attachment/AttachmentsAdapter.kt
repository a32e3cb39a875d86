package com.valdelix.economiaemail.adapter.attachment

import android.content.Intent
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.PictureDetailActivity
import com.valdelix.economiaemail.db.Attachment
import java.io.File

/**
 * The attachments of a received email. A missing file is fetched through the action callback
 * first; then a tap on an image opens it in PictureDetailActivity and the save icon saves it.
 */
class AttachmentsAdapter(attachments: List<Attachment>) : BaseAttachmentsAdapter(attachments) {

    private var actionCallback: OnActionClickListener? = null

    fun setActionCallback(callback: OnActionClickListener?) {
        actionCallback = callback
    }

    override fun getLayoutId() = R.layout.attachment_item

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val attachment = attachmentList[position]
        holder.itemView.setOnClickListener {
            withFile(attachment) {
                if (attachment.type == Attachment.TYPE_IMAGE) {
                    val context = holder.itemView.context
                    context.startActivity(Intent(context, PictureDetailActivity::class.java).apply {
                        putExtra(PictureDetailActivity.EXTRA_PATH, attachment.path)
                        putExtra(PictureDetailActivity.EXTRA_NAME, attachment.name)
                    })
                }
            }
        }
        holder.attachmentSave?.setOnClickListener {
            withFile(attachment) { actionCallback?.onSaveClick(attachment) }
        }
    }

    /**
     * Runs action at once when the file is on the device, otherwise after it has been fetched.
     */
    private fun withFile(attachment: Attachment, action: () -> Unit) {
        val path = attachment.path
        if (path != null && File(path).exists()) {
            action()
            return
        }
        actionCallback?.onDownloadClick(attachment) { file ->
            attachment.path = file.absolutePath
            attachmentList.indexOf(attachment).takeIf { it != -1 }?.let { notifyItemChanged(it) }
            action()
        }
    }
}
