/*
 * Stores an account's labels as ActiveAndroid rows and provides queries, reordering and color
 * mapping for them. Colors are saved as small indexes from 0 to 5. getServerColor turns a color
 * resource into an index, and colorValue and drawableId turn the index back into a color or
 * drawable resource. updateLabelPositions rewrites all of an account's rows so that one label
 * moves through the list.
 */
package com.valdelix.economiaemail.db

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Select
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.request.api.PatchLabelsRequest
import java.io.Serializable
import java.util.Collections
import java.util.Queue

@Table(name = Label.TABLE_NAME)
class Label() : BaseModel(), Serializable {

    companion object {
        /**
         * The two where calls are combined, so a row matches only if both the account and the
         * server ID match.
         */
        fun getAllForAccountAndServerId(account: Account, serverId: String): List<Label> {
            return Select().from(Label::class.java).where("$COLUMN_ACCOUNT = ?", account.id)
                .where("$COLUMN_SERVER_ID = ?", serverId).execute()
        }

        fun getAllForAccount(account: Account): List<Label> {
            return Select().from(Label::class.java).where("$COLUMN_ACCOUNT = ?", account.id)
                .execute()
        }

        /**
         * Finds the label by serverID in the account's list and does nothing if it is absent. It
         * deletes every stored row, replays the motions on the list in memory and saves the list
         * again. For example, a label at index 2 with motions DOWN, DOWN ends at 4, and with one
         * UP it ends at 1.
         */
        fun updateLabelPositions(
            acc: Account,
            motion: Queue<PatchLabelsRequest.LABEL_MOTION>,
            label: Label
        ) {
            val labelList = getAllForAccount(acc)
            val index = labelList.indexOfFirst { it.serverID == label.serverID }
            if (index != -1) {
                // pos follows the moved label as it is swapped, so each motion acts on its current
                // place.
                var pos = index
                labelList.forEach { it.delete() }
                motion.forEach {
                    if (it == PatchLabelsRequest.LABEL_MOTION.DOWN) {
                        Collections.swap(labelList, pos, pos + 1)
                        pos += 1
                    } else {
                        Collections.swap(labelList, pos, pos - 1)
                        pos -= 1
                    }
                }
                //now save data
                labelList.forEach {
                    // Fresh instances are built so that save inserts new rows in the new list
                    // order rather than reusing the ids of the deleted rows. The !! holds because
                    // the loaded labels were matched on their account.
                    Label().apply {
                        serverID = it.serverID
                        name = it.name
                        account = it.account!!
                        color = it.color
                    }.save()
                }
            }
        }

        /**
         * Inverse of colorValue. For example, R.color.labelRed gives 1, and any color that is not
         * listed gives 0, which is blue.
         */
        fun getServerColor(@ColorRes colorRes: Int) = when(colorRes) {
            R.color.labelBlue -> 0
            R.color.labelRed -> 1
            R.color.labelGreen -> 2
            R.color.labelYellow -> 3
            R.color.labelPurple -> 4
            R.color.labelBlack -> 5
            else -> 0
        }

        const val TABLE_NAME = "label"
        const val UNIQUE_GROUP_LABEL_ID = "groupLabel"
        const val COLUMN_SERVER_ID = "serverID"
        const val COLUMN_NAME = "name"
        const val COLUMN_COLOR = "colorID"
        const val COLUMN_ACCOUNT = "account"
    }

    /**
     * serverID is in the unique group groupLabel with REPLACE, so a save that conflicts in that
     * group overwrites the existing row.
     */
    @Column(name = COLUMN_SERVER_ID, uniqueGroups = [UNIQUE_GROUP_LABEL_ID], onUniqueConflicts = [Column.ConflictAction.REPLACE])
    var serverID: String? = null

    @Column(name = COLUMN_NAME)
    var name: String? = null

    @Column(name = COLUMN_COLOR)
    var color: Int? = 0

    @Column(
        name = COLUMN_ACCOUNT,
        index = true,
        onDelete = Column.ForeignKeyAction.CASCADE,
        onUpdate = Column.ForeignKeyAction.CASCADE,
        onUniqueConflicts = [Column.ConflictAction.REPLACE]
    )
    var account: Account? = null

    /**
     * This has no Column annotation, so it lives only in memory and is never stored.
     */
    var labelToAdd: Boolean = false

    /**
     * A null or out-of-range index falls back to blue, the same as index 0, which is the default.
     */
    val colorValue: Int
        get() =
            when (color) {
                0 -> R.color.labelBlue
                1 -> R.color.labelRed
                2 -> R.color.labelGreen
                3 -> R.color.labelYellow
                4 -> R.color.labelPurple
                5 -> R.color.labelBlack
                else -> R.color.labelBlue
            }

    val drawableId: Int
        @DrawableRes get() =
            when (color) {
                0 -> R.drawable.label_blue
                1 -> R.drawable.label_red
                2 -> R.drawable.label_green
                3 -> R.drawable.label_yellow
                4 -> R.drawable.label_purple
                5 -> R.drawable.label_black
                else -> R.drawable.label_blue
            }
}
