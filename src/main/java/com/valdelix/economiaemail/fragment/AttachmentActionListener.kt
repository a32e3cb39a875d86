package com.valdelix.economiaemail.fragment

import android.content.Intent
import com.valdelix.economiaemail.adapter.attachment.BaseAttachmentsAdapter
import com.valdelix.economiaemail.db.Attachment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * Interface for the adapter that displays the attachment list to use when the user clicks on an item in the list
 * @property fragment Reference to the parent fragment that contains the attached adapter
 */
internal class AttachmentActionListener internal constructor(
	private val fragment: MessageDetailFragment
): BaseAttachmentsAdapter.OnActionClickListener {

	/**
	 * Downloads an email attachment when the user clicks on the element in the list
	 * @param attachment Attachment from the item clicked
	 * @param callback Callback to use for the attachment
	 */
	override fun onDownloadClick(attachment: Attachment, callback: (File) -> Unit) {
		// The subscription is held in the fragment's disposable so it shares its lifetime. The
		// result is observed on the main thread, so the callback may touch views. On error the
		// callback is never invoked.
		fragment.disposable.add(fragment.mailService.getAttachment(attachment)
			.map(AttachmentToFileMapper(this))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(FileConsumer(callback), ErrorLogConsumer))
	}

	/**
	 * Initializes the create document functionality for saving an existing attachment when the user clicks the
	 * save option
	 * @param attachment The attachment object clicked
	 */
	override fun onSaveClick(attachment: Attachment) {
		// The path is stored on the companion object so the fragment can still read it when the
		// create-document result returns.
		MessageDetailFragment.attachmentPath = attachment.path
		val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
		// When the attachment has no MIME type, any type is accepted.
		intent.type = attachment.mime ?: "*/*"
		intent.putExtra(Intent.EXTRA_TITLE, attachment.name)
		// SAVE_FILE_REQUEST identifies this save in the fragment's result handling.
		fragment.startActivityForResult(intent, MessageDetailFragment.SAVE_FILE_REQUEST)
	}
}
