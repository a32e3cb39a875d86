/*
 * Copies an image file from a filesystem path into the device's shared image collection through
 * MediaStore. createNewImageFile inserts a new entry with the given display name into the external
 * images collection, choosing the primary external volume on Android Q and later, and opens a
 * write stream to it. copyImageFile then streams the source bytes into that stream in 2048-byte
 * chunks. When no stream can be opened, the copy is skipped and an error is logged instead of
 * thrown.
 */
package com.valdelix.economiaemail.service

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import timber.log.Timber

class FileService(private val context: Context) {
    @Throws(FileNotFoundException::class, IOException::class, SecurityException::class)
    fun copyImageFile(originalPath: String, copyName: String?) {
        val f = File(originalPath)
        // Without copyName the source's own name is kept, so "/sdcard/a/pic.jpg" becomes
        // "pic.jpg".
        val fileName = copyName ?: f.name
        val dest = createNewImageFile(fileName)
        val buff = ByteArray(2048)

        // Both use blocks close their streams, the input first and then the output.
        dest?.use {
            FileInputStream(f).use { stream ->
                var l = stream.read(buff)
                // read returns -1 at end of stream, which ends the loop.
                while (0 < l) {
                    dest.write(buff, 0, l)
                    l = stream.read(buff)
                }
                dest.flush()
            }
        } ?: Timber.e("Error while creating file")
    }

    @Throws(FileNotFoundException::class)
    fun createNewImageFile(name: String): OutputStream? {
        val resolver = context.contentResolver

        val collectionPath = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        val contentValues = ContentValues().apply {
            put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                name
            )
        }

        val imageUri = resolver.insert(
            collectionPath,
            contentValues
        )
        // insert returns null when no entry is created, and the null then reaches copyImageFile's
        // log branch.
        return imageUri?.let {
            resolver.openOutputStream(it, "w")
        }
    }
}
