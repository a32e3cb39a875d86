package com.valdelix.economiaemail.fragment

import io.reactivex.rxjava3.functions.Consumer
import java.io.File

/**
 * Apply file to callback for further processing
 * @property callback A callback applied to the file
 */
internal class FileConsumer internal constructor(
	private val callback: (File) -> Unit
): Consumer<File> {

	override fun accept(file: File) {
		// This runs on the observer's thread, which the download chain sets to main.
		callback.invoke(file)
	}
}
