/*
 * Stores an email's attachment metadata and local file path. Deleting the model also removes the
 * file, and mapMimeType sorts MIME strings into the TYPE_* groups.
 */
package com.valdelix.economiaemail.db

import android.content.Context
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import java.io.File
import java.io.Serializable

@Table(name = Attachment.TABLE_NAME)
class Attachment : DeepModel(), Serializable {

    /**
     * Deleting or updating the parent email row cascades to its attachments.
     */
    @Column(name = COLUMN_EMAIL, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    var email: Email? = null

    @Column(name = COLUMN_NAME)
    var name: String? = null

    @Column(name = COLUMN_MIME)
    var mime: String? = null

    @Column(name = COLUMN_SIZE)
    var size: Long? = null

    @Column(name = COLUMN_SERVER_ID)
    var serverID: String? = null

    /**
     * Each local path maps to one row; saving another attachment with the same path replaces the
     * earlier row.
     */
    @Column(name = COLUMN_PATH, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    var path: String? = null

    @Column(name = COLUMN_TYPE)
    var type: Int? = TYPE_DOCUMENT

    @Column(name = COLUMN_SCALE)
    var scale: Float = 1f

    override fun deleteAdditional(context: Context?) {
        // A null path returns before any file is touched, and the result of delete is ignored.
        File(path ?: return).delete()
    }

    companion object {
        const val TABLE_NAME = "attachment"

        const val COLUMN_NAME = "name"
        const val COLUMN_MIME = "mime"
        const val COLUMN_SIZE = "size"
        const val COLUMN_PATH = "path"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_SERVER_ID = "server_id"

        const val COLUMN_TYPE = "type"
        const val COLUMN_SCALE = "scale"


        const val TYPE_DOCUMENT = 0
        const val TYPE_IMAGE = 1
        const val TYPE_MUSIC = 2

        /**
         * Matching ignores case: "IMAGE/PNG" gives TYPE_IMAGE, "image/svg+xml" gives
         * TYPE_DOCUMENT, "audio/mpeg" gives TYPE_MUSIC, and null gives TYPE_DOCUMENT.
         */
        fun mapMimeType(mimeType: String?): Int {
            return when {
                mimeType?.startsWith("audio", ignoreCase = true) == true -> TYPE_MUSIC
                mimeType?.startsWith("image", ignoreCase = true) == true && !mimeType.contains("svg", ignoreCase = true) -> TYPE_IMAGE
                else -> TYPE_DOCUMENT
            }
        }

    }
}
