/*
 * Stateless file helpers for mail data kept under the app's private files directory. Account and
 * folder directories nest as filesDir/<email>/<folder fullName> and are created on demand.
 * Incoming streams are written into a fresh newMessage directory, and the file name is checked to
 * stay inside it. Other helpers split names into base and extension, shrink images in place, copy
 * files beside themselves under unused names and read whole files into memory.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.model.exception.InternalLog
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import timber.log.Timber

class FileUtils {
    companion object {
        /**
         * Cuts at the last dot, so 'a.tar.gz' gives 'a.tar'; a name with no dot, or whose only dot
         * is its first character such as '.hidden', gives an empty string rather than the name.
         */
        fun getNameWithoutExtension(name: String): String {
            val dotPosition = name.lastIndexOf('.')
            return if (dotPosition > 0) name.substring(0, dotPosition) else ""
        }

        /**
         * Uses the same last-dot rule, so 'a.tar.gz' yields 'gz' while 'noext' and '.hidden' yield
         * an empty string, which getMimeType passes straight to MimeTypeMap.
         */
        fun getExtension(path: String): String {
            val dotPosition = path.lastIndexOf('.')
            return if (dotPosition > 0) path.substring(dotPosition + 1) else ""
        }

        fun getMimeType(path: String): String? {
            val ext = getExtension(path)
            val mime = MimeTypeMap.getSingleton()

            return mime.getMimeTypeFromExtension(ext)
        }

        /**
         * Overwrites the file as a quality-100 JPEG with both sides multiplied by scale, so
         * 1000x800 at 0.5 becomes 500x400; an undecodable file is left untouched and write errors
         * are swallowed.
         */
        fun scaleImage(file: File, scale: Float) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            if (bitmap != null) {
                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scale).toInt(),
                    (bitmap.height * scale).toInt(), false
                )

                try {
                    FileOutputStream(file).let {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                        it.flush()
                        it.close()
                        bitmap.recycle()
                        scaledBitmap.recycle()
                    }
                } catch (e: Exception) {
                    return
                }
            }
        }

        /**
         * Builds on getAccountDir, so one account's folders sit side by side under
         * filesDir/<email>; mkdirs creates any missing levels.
         */
        fun getFolderDir(inboxFolder: InboxFolder, account: Account, context: Context): File {
            return File(getAccountDir(account, context), inboxFolder.fullName.toString()).apply {
                mkdirs()
            }
        }

        fun getAccountDir(account: Account, context: Context): File {
            return File(context.filesDir, account.email.toString()).apply {
                mkdirs()
            }
        }

        /**
         * Copies the stream into filesDir/newMessage/<name>, or into newMessage0, newMessage1 and
         * so on when that file already exists; the stream is read to its end but not closed here.
         */
        fun writeStreamToFile(context: Context, name: String, inputStream: InputStream): File {

            // find a valid file name
            var counter = 0
            var file = resolveInside(File(context.filesDir?.absolutePath + "/newMessage"), name)
            while (file.exists()) {
                // counter is used before it is incremented, so the second directory tried is
                // newMessage0.
                file = resolveInside(File(context.filesDir?.absolutePath + "/newMessage" + counter), name)
                counter++
            }

            // write contents to the file
            file.parentFile?.mkdirs()
            file.createNewFile()
            FileOutputStream(file).use { outputStream ->
                // Write file
                val data = ByteArray(4096)
                var read = 0
                do {
                    read = inputStream.read(data)
                    if (read != -1) {
                        outputStream.write(data, 0, read)
                    }
                } while (read != -1)
            }

            return file
        }

        /**
         * Throws IllegalArgumentException for names whose canonical path leaves dir, such as
         * '../x'; the appended separator stops a sibling like 'newMessageX' from passing the
         * prefix test.
         */
        private fun resolveInside(dir: File, name: String): File {
            val file = File(dir, name)
            if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                throw IllegalArgumentException("Invalid file name: $name")
            }
            return file
        }

        /**
         * Reads DISPLAY_NAME from the first row the content resolver returns, closing the cursor
         * before returning.
         */
        fun getUriName(context: Context, uri: Uri): String {
            val returnCursor = context.contentResolver.query(uri, null, null, null, null)!!
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)

            returnCursor.moveToFirst()

            val fileName = returnCursor.getString(nameIndex)

            returnCursor.close()

            return fileName
        }

        /**
         * Tries 'photo-copy.jpg', then 'photo-copy-1.jpg', 'photo-copy-2.jpg' until a free name
         * appears; a missing original is logged and yields null.
         */
        fun copyFile(originalPath: String): File? {
            val file = File(originalPath)

            if (file.exists()) {
                var newFile = File(file.parentFile, "${file.nameWithoutExtension}-copy.${file.extension}")

                var counter = 1
                while (newFile.exists()) {
                    newFile = File(file.parentFile, "${file.nameWithoutExtension}-copy-$counter.${file.extension}")
                    counter++
                }
                file.copyTo(newFile, overwrite = true)

                return newFile
            }
            Timber.w(InternalLog("FileCopyError", "Original file does not exist"))
            return null
        }

        fun readFile(file: File): ByteArray {
            // The size comes from file.length() before the existence check, so a missing file
            // yields an empty array; the loop ends when the array is full or the stream returns no
            // more bytes.
            val result = ByteArray(file.length().toInt()).apply {
                if (!file.exists()) return@apply

                file.inputStream().buffered().use { inputStream ->
                    var offset = 0
                    while (offset < size) {
                        val read = inputStream.read(this, offset, size - offset)
                        if (read <= 0) break
                        offset += read
                    }
                }
            }

            return result
        }
    }
}
