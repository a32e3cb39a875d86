/*
 * Drives a navigation drawer list that mixes mail folders, labels, a labels title row and three
 * fixed action rows, all held in the one mutable `items` list. The constructor and `setItems` put
 * a TITLE row right before the first label and append the LABEL_SETTINGS, INBOX_MANAGEMENT and
 * ABOUT_APP rows at the end. `onBindViewHolder` resets the views that rows share, sends each row
 * to a bind method by item type, and then adjusts padding around the title. Selection lives in
 * each item's `isSelected` flag: click handlers clear every flag, set one, redraw, and only then
 * call the listener. The public mutators change `items` and fire the matching RecyclerView notify
 * call.
 */
package com.valdelix.economiaemail.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.helper.HamburgerMenuItem
import com.valdelix.economiaemail.iface.IOnHamburgerMenuClickedListener
import com.valdelix.economiaemail.request.api.PatchLabelsRequest
import java.util.Collections
import java.util.Queue

/**
 * `items` is the caller's list object, so the changes made in `init` and later mutators are
 * visible through that reference too.
 */
class HamburgerMenuAdapter(
        val items: MutableList<HamburgerMenuItem>,
        private val onItemClickedListener: IOnHamburgerMenuClickedListener
) : RecyclerView.Adapter<HamburgerMenuAdapter.ViewHolder>() {

    /**
     * Every row type uses this one holder and layout, so each bind method must reset any view
     * state that another row type may have left on a recycled holder. A missing id makes `!!`
     * throw when the holder is built.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTxt: TextView = itemView.findViewById(R.id.item)!!
        val title: TextView = itemView.findViewById(R.id.title)!!
        val subTitle: TextView = itemView.findViewById(R.id.subTitle)!!
        val msgUnreadCountTxt: TextView = itemView.findViewById(R.id.msgUnreadCount)!!
        val msgCount: TextView = itemView.findViewById(R.id.msgCount)!!
        val folderImg: ImageView = itemView.findViewById(R.id.itemImg)!!
        var selectedBackground: View = itemView.findViewById(R.id.selectedBackground)!!
    }

    /**
     * Runs only for a non-empty list. For example, [F0, F1, L0, L1] finds the first label at index
     * 2 and becomes [F0, F1, TITLE, L0, L1, LABEL_SETTINGS, INBOX_MANAGEMENT, ABOUT_APP]. An empty
     * list stays empty and gets no action rows.
     */
    init {
        if (items.isNotEmpty()) {
            var labelsIndex: Int = -1
            for (i in 0 until items.size) {
                if (items[i].itemType == HamburgerMenuItem.ItemType.LABEL) {
                    labelsIndex = i
                    break
                }
            }
            // Labels section gets a title right before the first label
            if (labelsIndex != -1) {
                // Inserting at `labelsIndex` pushes the first label down to `labelsIndex + 1`, so
                // the title sits directly above it.
                items.add(labelsIndex, HamburgerMenuItem(HamburgerMenuItem.ItemType.TITLE))
            }
            items.add(items.size, HamburgerMenuItem(HamburgerMenuItem.ItemType.LABEL_SETTINGS))
            items.add(items.size, HamburgerMenuItem(HamburgerMenuItem.ItemType.INBOX_MANAGEMENT))
            items.add(items.size, HamburgerMenuItem(HamburgerMenuItem.ItemType.ABOUT_APP))
        }
    }

    /**
     * `getItemViewType` is not overridden, so every row inflates `default_group_item` and holders
     * are recycled across all item types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.default_group_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled holder may still show a folder's counts or the title's subtitle. These resets
        // stop them from leaking into the new row.
        holder.subTitle.visibility = View.GONE
        holder.msgUnreadCountTxt.visibility = View.GONE
        holder.msgCount.text = ""
        when (items[position].itemType) {
            HamburgerMenuItem.ItemType.FOLDER -> bindFolder(holder, position)
            HamburgerMenuItem.ItemType.TITLE -> bindSubTitle(holder)
            HamburgerMenuItem.ItemType.LABEL -> bindLabel(holder, position)
            HamburgerMenuItem.ItemType.LABEL_SETTINGS -> bindLabelSettings(holder)
            HamburgerMenuItem.ItemType.INBOX_MANAGEMENT -> bindManagement(holder)
            HamburgerMenuItem.ItemType.ABOUT_APP -> bindAboutApp(holder)
            else -> bindFolder(holder, position)
        }

        // Runs after the type-specific bind because it overwrites the padding that bind set, for
        // the rows next to the title.
        setupPaddingForLabelsTitle(holder, position)
    }

    /**
     * The row above the TITLE loses its bottom padding and the row below it loses its top padding.
     * Row 0 and the last row are skipped, which also keeps `pos - 1` and `pos + 1` in range. With
     * [F0, F1, TITLE, L0, ...], row 1 gets (half, half, half, 0) and row 3 gets (half, 0, half,
     * half).
     */
    private fun setupPaddingForLabelsTitle(holder: ViewHolder, pos: Int) {
        if (pos > 0 && pos + 1 < items.size) {
            if (items[pos + 1].itemType == HamburgerMenuItem.ItemType.TITLE) {
                val padding = holder.itemView.resources.getDimensionPixelSize(
                        R.dimen.default_padding_half
                )
                holder.itemView.setPadding(padding, padding, padding, 0)
            } else if (items[pos - 1].itemType == HamburgerMenuItem.ItemType.TITLE) {
                val padding = holder.itemView.resources.getDimensionPixelSize(
                        R.dimen.default_padding_half
                )
                holder.itemView.setPadding(padding, 0, padding, padding)
            }
        }
    }

    /**
     * Returns the folder of each FOLDER row in list order. `!!` throws if a FOLDER item has a null
     * `inboxFolder`.
     */
    fun getInboxFolderItems(): ArrayList<InboxFolder> {
        val folders = ArrayList<InboxFolder>()
        items.forEach {
            if (it.itemType == HamburgerMenuItem.ItemType.FOLDER) {
                folders.add(it.inboxFolder!!)
            }
        }
        return folders
    }

    /**
     * Inserting at 0 shifts every other row down by one. Selection flags stay with their items,
     * not with their positions.
     */
    fun addItemToStart(folder: InboxFolder) {
        items.add(0, HamburgerMenuItem(folder))
        notifyItemInserted(0)
    }

    /**
     * A null position does nothing. A non-null one must be in 0..items.size, or `add` throws.
     */
    fun addLabelToPosition(label: Label, pos: Int?) {
        pos?.let {
            items.add(it, HamburgerMenuItem(label))
            notifyItemInserted(it)
        }
    }

    /**
     * Both null and the -1 not-found sentinel are ignored. Any other value must be a valid index.
     */
    fun removeLabel(labelPos: Int?) {
        if (labelPos != null && labelPos != -1) {
            items.removeAt(labelPos)
            notifyItemRemoved(labelPos)
        }
    }

    /**
     * Drops every label row and the labels title.
     */
    fun removeLabels() {
        // The LABEL_SETTINGS, INBOX_MANAGEMENT and ABOUT_APP rows stay. A full refresh is used
        // because the removed positions are reported as a whole, not one by one.
        items.removeAll {
            it.itemType == HamburgerMenuItem.ItemType.LABEL || it.itemType == HamburgerMenuItem.ItemType.TITLE
        }
        notifyDataSetChanged()
    }

    /**
     * Matches every LABEL row by `serverID` and copies the name and color into the label object
     * already stored there, so the row keeps its position and selection flag.
     */
    fun updateLabel(label: Label) {
        items.forEachIndexed { i, item ->
            if (
                    item.itemType == HamburgerMenuItem.ItemType.LABEL
                    && item.label?.serverID == label.serverID
            ) {
                item.label?.name = label.name
                item.label?.color = label.color
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Repeats the title insertion from `init`, but always appends the three action rows, even for
     * an empty list. So [F0] becomes [F0, LABEL_SETTINGS, INBOX_MANAGEMENT, ABOUT_APP]. The
     * incoming list must not already hold these rows, or they end up twice.
     */
    fun setItems(list: MutableList<HamburgerMenuItem>) {
        var labelsIndex = -1
        for (i in 0 until list.size) {
            if (list[i].itemType == HamburgerMenuItem.ItemType.LABEL) {
                labelsIndex = i
                break
            }
        }
        if (labelsIndex != -1) {
            list.add(labelsIndex, HamburgerMenuItem(HamburgerMenuItem.ItemType.TITLE))
        }
        list.add(HamburgerMenuItem(HamburgerMenuItem.ItemType.LABEL_SETTINGS))
        list.add(HamburgerMenuItem(HamburgerMenuItem.ItemType.INBOX_MANAGEMENT))
        list.add(HamburgerMenuItem(HamburgerMenuItem.ItemType.ABOUT_APP))
        // Clearing and refilling keeps the same `items` object rather than replacing it. `list`
        // must be a different object from `items`, or the clear would empty it before `addAll`.
        this.items.clear()
        this.items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Calls `updateUnread` only when `MainActivity.UNREAD_FOLDER` is 0 and row 0 is a FOLDER. The
     * redraw then happens in every case.
     */
    fun refreshFolders() {
        if (
                MainActivity.UNREAD_FOLDER == 0
                && items[MainActivity.UNREAD_FOLDER].itemType == HamburgerMenuItem.ItemType.FOLDER
        ) {
            items[MainActivity.UNREAD_FOLDER].inboxFolder?.updateUnread()
        }
        notifyDataSetChanged()
    }

    /**
     * Uses `addPaddingBottom`, so this row ends with extra space below it. The click passes only
     * the item type, with no folder or label.
     */
    private fun bindAboutApp(holder: ViewHolder) {
        holder.nameTxt.text = holder.itemView.context.getString(R.string.about_app)
        val icDrawable = ContextCompat.getDrawable(
            holder.itemView.context,
            R.drawable.ic_outline_info_24
        )
        holder.selectedBackground.visibility = View.INVISIBLE
        bindImage(icDrawable, holder)
        addPaddingBottom(holder)
        holder.itemView.setOnClickListener {
            onItemClickedListener.onFolderClicked(HamburgerMenuItem.ItemType.ABOUT_APP)
        }
    }

    /**
     * The zero bottom padding set here lets this row sit flush against ABOUT_APP below it.
     */
    private fun bindManagement(holder: ViewHolder) {
        holder.nameTxt.text = holder.itemView.context.getString(R.string.inbox_management)
        val icDrawable = ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.ic_email_multiple_outline
        )
        holder.selectedBackground.visibility = View.INVISIBLE
        bindImage(icDrawable, holder)
        val padding = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding_half)
        holder.itemView.setPadding(padding, padding, padding, 0)
        holder.itemView.setOnClickListener {
            onItemClickedListener.onFolderClicked(HamburgerMenuItem.ItemType.INBOX_MANAGEMENT)
        }
    }

    /**
     * The click passes only LABEL_SETTINGS, so the listener must work without a folder or label.
     */
    private fun bindLabelSettings(holder: ViewHolder) {
        holder.nameTxt.text = holder.itemView.context.getString(R.string.manage_labels)
        val icDrawable = ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.ic_local_offer_24dp
        )
        holder.selectedBackground.visibility = View.INVISIBLE
        bindImage(icDrawable, holder)
        addPaddingTop(holder)
        val padding = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding_half)
        // This call sets the padding the row keeps: with a half padding of 8 px it becomes (8, 16,
        // 8, 0).
        holder.itemView.setPadding(padding, padding * 2, padding, 0)
        holder.itemView.setOnClickListener {
            onItemClickedListener.onFolderClicked(HamburgerMenuItem.ItemType.LABEL_SETTINGS)
        }
    }

    /**
     * The top is the full padding plus the half. For example, with full = 16 and half = 8, top =
     * 24 and the other sides = 8.
     */
    private fun addPaddingTop(holder: ViewHolder) {
        val padding = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding_half)
        val paddingTop = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding)
        holder.itemView.setPadding(padding, paddingTop + padding, padding, padding)
    }

    /**
     * Selection is drawn from the item's flag, not from the view's selected state. The click
     * reports `items[0].inboxFolder`, which is null when row 0 is not a folder, together with this
     * row's label.
     */
    private fun bindLabel(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.nameTxt.text = item.label?.name
        setupImageForLabel(item.label, holder)
        holder.selectedBackground.visibility = if (item.isSelected == true) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        holder.itemView.setOnClickListener {
            for (i in items) {
                i.isSelected = false
            }
            // `it` here is the clicked View, so this sets the view's own selected state. The item
            // flag on the next line is what later binds read.
            it.isSelected = true
            items[position].isSelected = true
            notifyDataSetChanged()
            onItemClickedListener.onFolderClicked(
                    HamburgerMenuItem.ItemType.LABEL,
                    items[0].inboxFolder,
                    items[position].label
            )
        }
    }

    /**
     * The title row shows only `subTitle`, hides the icon through `bindImage(null, ...)`, and
     * drops any click listener a recycled holder may still carry.
     */
    private fun bindSubTitle(holder: ViewHolder) {
        holder.subTitle.text = holder.itemView.context.getString(R.string.labels)
        holder.subTitle.visibility = View.VISIBLE
        holder.selectedBackground.visibility = View.INVISIBLE
        holder.nameTxt.text = ""
        bindImage(null, holder)
        holder.itemView.setOnClickListener(null)
        val padding = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding_half)
        holder.itemView.setPadding(padding, 0, padding, 0)
    }

    /**
     * Gives the same large black text style that `bindFolder` uses, then adds the extra bottom
     * padding.
     */
    private fun bindStar(holder: ViewHolder) {
        holder.nameTxt.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                holder.itemView.resources.getDimension(R.dimen.large_text_size)
        )
        holder.nameTxt.setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.black)
        )
        holder.nameTxt.text = holder.itemView.context.getString(R.string.stars)
        holder.selectedBackground.visibility = View.INVISIBLE
        val imgDrawable = ContextCompat.getDrawable(
                holder.itemView.context, R.drawable.ic_star_border_24dp
        )
        bindImage(imgDrawable, holder)
        addPaddingBottom(holder)
    }

    /**
     * The bottom is the full padding plus the half, for example 16 + 8 = 24, and the other sides
     * use the half.
     */
    private fun addPaddingBottom(holder: ViewHolder) {
        val padding = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding_half)
        val paddingBottom = holder.itemView.resources.getDimensionPixelSize(R.dimen.default_padding)
        holder.itemView.setPadding(padding, padding, padding, paddingBottom + padding)
    }

    private fun setupImageForLabel(label: Label?, holder: ViewHolder) {
        val context = holder.itemView.context
        // `!!` throws if the label is null or its `drawableId` is null, because
        // `label?.drawableId` yields null in both cases.
        val imgDrawable = ContextCompat.getDrawable(context, label?.drawableId!!)
        bindImage(imgDrawable, holder)
    }

    /**
     * A FOLDER item with a null `inboxFolder` skips every step here, so the recycled holder keeps
     * its old text, icon and click listener.
     */
    private fun bindFolder(holder: ViewHolder, position: Int) {
        val folder = items[position].inboxFolder
        folder?.let {
            holder.nameTxt.text = it.name
            if (it.isDefault) {
                holder.nameTxt.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        holder.itemView.resources.getDimension(R.dimen.large_text_size)
                )
                holder.nameTxt.setTextColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.black)
                )
            } else {
                holder.nameTxt.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    holder.itemView.resources.getDimension(R.dimen.large_text_size)
                )
                holder.nameTxt.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.black)
                )
            }

            val unreadCount = it.unseenCount
            // With 5 unseen of 120 messages, an ordinary folder shows "5" and " | 120". Trash and
            // junk never show the unread count. When the badge is hidden, the total appears only
            // for the folder whose `systemName` is "inbox", and it stays "" for the others.
            if (unreadCount > 0 && !it.isTrash && !it.isJunk) {
                holder.msgUnreadCountTxt.text = unreadCount.toString()
                holder.msgUnreadCountTxt.visibility = View.VISIBLE
                val count = it.msgCount.toString()
                holder.msgCount.text = " | $count"
            } else {
                holder.msgUnreadCountTxt.text = unreadCount.toString()
                holder.msgUnreadCountTxt.visibility = View.GONE
                if (it.systemName == "inbox") {
                  holder.msgCount.text =  it.msgCount.toString()
                }
            }
            holder.selectedBackground.visibility = if (items[position].isSelected == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            setupImageForItem(it, holder)
            val padding = holder.itemView.resources.getDimensionPixelSize(
                R.dimen.default_padding_half
            )
            val paddingTop = holder.itemView.resources.getDimensionPixelSize(
                R.dimen.default_padding
            )
            // Trash gets the full padding added on top. Junk and all other folders get the half
            // padding on every side. The padding pass for rows next to the title may still
            // override this afterwards.
            if (it.isJunk) {
                holder.itemView.setPadding(padding, padding, padding, padding)
            } else if (it.isTrash) {
                holder.itemView.setPadding(padding, paddingTop + padding, padding, padding)
            } else {
                holder.itemView.setPadding(padding, padding, padding, padding)
            }
            // The lambda names its parameter `v`, so `it` inside still refers to the bound folder
            // from `let`.
            holder.itemView.setOnClickListener {
                v -> onMenuFolderClicked(v, position, it)
            }
        }
    }

    /**
     * Clears every item's flag, not only folders, so at most one row stays selected. The listener
     * is called after the redraw has been requested.
     */
    private fun onMenuFolderClicked(view: View, position: Int, folder: InboxFolder) {
        for (i in items) {
            i.isSelected = false
        }
        view.isSelected = true
        items[position].isSelected = true
        notifyDataSetChanged()
        onItemClickedListener.onFolderClicked(HamburgerMenuItem.ItemType.FOLDER, folder)
    }

    private fun setupImageForItem(folder: InboxFolder, holder: ViewHolder) {
        val context = holder.itemView.context
        val imgDrawable = getImageForItem(folder, context)
        bindImage(imgDrawable, holder)
    }

    /**
     * GONE, rather than INVISIBLE, removes the icon's space, so rows without an icon shift their
     * text to the start.
     */
    private fun bindImage(imgDrawable: Drawable?, holder: ViewHolder) {
        holder.folderImg.visibility = if (imgDrawable != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.folderImg.setImageDrawable(imgDrawable)
    }

    /**
     * The first true check wins in this order. For example, a folder that is both trash and
     * default gets the delete icon. A null `systemName` gets the generic folder icon, while an
     * unmatched non-null `systemName` gets null, so no icon is shown.
     */
    private fun getImageForItem(folder: InboxFolder, context: Context): Drawable? {
        return when {
            folder.isSent -> ContextCompat.getDrawable(context, R.drawable.ic_send)
            folder.isJunk -> ContextCompat.getDrawable(context, R.drawable.ic_spam)
            folder.isDrafts -> ContextCompat.getDrawable(context, R.drawable.ic_drafts)
            folder.isToSend -> ContextCompat.getDrawable(context, R.drawable.ic_access_time)
            folder.isTrash -> ContextCompat.getDrawable(context, R.drawable.ic_delete)
            folder.isDefault -> ContextCompat.getDrawable(context, R.drawable.ic_inbox)
            "bulk" == folder.systemName -> ContextCompat.getDrawable(context, R.drawable.ic_campaign)
            folder.systemName == null -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_folder_outline
            )
            else -> null
        }
    }

    /**
     * Only a selected FOLDER counts, and a selected label is ignored. With nothing selected it
     * falls back to row 0 if that row is a folder, and otherwise returns null.
     */
    fun getActiveFolder(): InboxFolder? {
        for (item in items) {
            if (item.itemType == HamburgerMenuItem.ItemType.FOLDER && item.isSelected == true) {
                return item.inboxFolder
            }
        }

        if (items.isNotEmpty() && items[0].itemType == HamburgerMenuItem.ItemType.FOLDER) {
            return items[0].inboxFolder
        }
        return null
    }

    /**
     * Unlike `getActiveFolder`, selected labels count too. With nothing selected it returns the
     * `MainActivity.INBOX_FOLDER` constant without checking what sits at that row.
     */
    fun getActiveFolderPosition(): Int {
        items.forEachIndexed { i, item ->
            if (
                    (item.itemType == HamburgerMenuItem.ItemType.FOLDER
                    || item.itemType == HamburgerMenuItem.ItemType.LABEL)
                    && item.isSelected == true
            ) {
                return i
            }
        }
        return MainActivity.INBOX_FOLDER
    }

    /**
     * Only FOLDER and LABEL flags are reset. If `position` points at another row type or is out of
     * range, nothing ends up selected.
     */
    fun setSelectedFolder(position: Int) {
        items.forEachIndexed { i, item ->
            if (
                    item.itemType == HamburgerMenuItem.ItemType.FOLDER
                    || item.itemType == HamburgerMenuItem.ItemType.LABEL
            ) {
                item.isSelected = false
                if (i == position) {
                    item.isSelected = true
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Finds the first LABEL row with a matching `serverID`, then applies each motion in queue
     * order: DOWN swaps with the next row, and anything else swaps with the previous one. Starting
     * at 4 with [DOWN, DOWN], it swaps 4↔5 and then 5↔6, ending at 6. Each move must stay inside
     * the list, or `Collections.swap` throws. The queue is iterated, not polled, so it is left
     * unchanged.
     */
    fun moveLabelPosition(labelMotion: Queue<PatchLabelsRequest.LABEL_MOTION>, label: Label) {
        var labelPos = -1
        items.forEachIndexed {i, item ->
            if (
                    labelPos == -1
                    && item.itemType == HamburgerMenuItem.ItemType.LABEL
                    && item.label?.serverID == label.serverID
            ) {
                labelPos = i
            }
        }
        if (labelPos != -1) {
            labelMotion.forEach {
                if (it == PatchLabelsRequest.LABEL_MOTION.DOWN) {
                    Collections.swap(items, labelPos, labelPos + 1)
                    notifyItemRangeChanged(labelPos, 2)
                    labelPos++
                } else {
                    Collections.swap(items, labelPos, labelPos - 1)
                    notifyItemRangeChanged(labelPos - 1, 2)
                    labelPos--
                }
            }
        }
    }

    /**
     * After this, `getActiveFolder` falls back to row 0, and `getActiveFolderPosition` returns
     * `MainActivity.INBOX_FOLDER`.
     */
    fun deselectAll() {
        for (item in items) {
            if (item.itemType == HamburgerMenuItem.ItemType.FOLDER || item.itemType == HamburgerMenuItem.ItemType.LABEL) {
                item.isSelected = false
            }
        }
        notifyDataSetChanged()
    }
}
