package com.valdelix.economiaemail.fragment

import com.valdelix.economiaemail.db.Attachment
import io.reactivex.rxjava3.functions.Function
import java.io.File

/**
 * Maps a downloaded attachment to its file
 * @property owner The listener that started the download
 */
internal class AttachmentToFileMapper internal constructor(
	private val owner: AttachmentActionListener
): Function<Attachment, File> {

	override fun apply(attachment: Attachment): File {
		// A null path throws here, which sends the stream to its error consumer instead of
		// emitting a file.
		return File(attachment.path ?: throw Exception("Attachment path missing"))
	}
}
