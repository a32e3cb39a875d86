/*
 * Persists one attachment or inline part of an email as an ActiveAndroid row that records the
 * server ID, charset, type, size, file name and local file path of the part. Each row points to
 * its owning Email. The file at that path is deleted by the deleteAdditional hook inherited from
 * DeepModel.
 */
package com.valdelix.economiaemail.db

import android.content.Context
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import java.io.File
import java.io.Serializable

@Table(name = InlineData.TABLE_NAME)
class InlineData() : DeepModel(), Serializable {

    companion object {
        const val TABLE_NAME = "inline_data"

        const val COLUMN_SERVER_ID = "server_id"
        const val COLUMN_CHARSET = "charset"
        const val COLUMN_TYPE = "type"
        const val COLUMN_SIZE = "size"
        const val COLUMN_PATH = "path"
        const val COLUMN_FILENAME = "filename"
        const val COLUMN_EMAIL = "email"
    }

    @Column(name = COLUMN_SERVER_ID)
    var serverID: String? = null

    @Column(name = COLUMN_CHARSET)
    var charSet: String? = null

    @Column(name = COLUMN_TYPE)
    var type: String? = null

    @Column(name = COLUMN_SIZE)
    var size: Long? = null

    /**
     * Path is unique with REPLACE, so saving a second row for the same file path replaces the
     * existing row instead of failing.
     */
    @Column(name = COLUMN_PATH, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    var path: String? = null

    @Column(name = COLUMN_FILENAME)
    var fileName: String? = null

    /**
     * Cascade actions here mean that deleting or re-keying the referenced Email row deletes or
     * updates this row in the database as well.
     */
    @Column(
        name = COLUMN_EMAIL,
        onDelete = Column.ForeignKeyAction.CASCADE,
        onUpdate = Column.ForeignKeyAction.CASCADE
    )
    var email: Email? = null

    /**
     * Removes the local file named by path. A null path does nothing, and the Boolean that
     * File.delete returns is ignored.
     */
    override fun deleteAdditional(context: Context?) {
        path?.let {
            File(it).delete()
        }
    }
}
