/*
 * Keeps the email list, a selection and a mode, and draws each row from all three. A long press in
 * default mode calls activateMultiMode and selects the row. From then on, taps toggle the
 * selection through toggleSelected, until clearMultiSelectionMode empties it and returns to
 * default mode. Swipe state is stored on the Email objects, so recycled rows restore it when bound
 * and hideItems resets it. updateItems merges loaded pages, and removeEmail drops a single row.
 */
package com.valdelix.economiaemail.adapter

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.MsgItemBinding
import com.valdelix.economiaemail.databinding.MsgItemSwipeableBinding
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.db.Label
import com.valdelix.economiaemail.enums.AdapterMode
import com.valdelix.economiaemail.iface.IOnAdapterModeChangedListener
import com.valdelix.economiaemail.iface.IOnMessageClickListener
import com.valdelix.economiaemail.iface.IOnMessageDeletedListener
import com.valdelix.economiaemail.iface.IOnMessageLabelClickListener
import com.valdelix.economiaemail.util.StringUtils
import com.valdelix.economiaemail.view.RoundedBackgroundSpan
import com.valdelix.economiaemail.view.SwipeLayout
import java.util.Calendar

/**
 * Rows of a message list. A tap opens the email, a long press starts multi-select mode, and with
 * swipe enabled a row swiped aside is handed to onMessageSwipedListener to be deleted.
 */
class MessageAdapter(
    val mItems: MutableList<Email>,
    private val enableSwipeToDelete: Boolean,
    private val onMessageDeletedListener: IOnMessageDeletedListener,
    private val onMessageSwipedListener: IOnMessageClickListener,
    private val onMessageLabelClickListener: IOnMessageLabelClickListener
) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * activateMultiMode and clearMultiSelectionMode change this and also notify the listener and
     * redraw; assigning it directly does neither.
     */
    var mode = AdapterMode.MODE_DEFAULT
    /**
     * Entries are matched by Email.id, not by object identity, so a reloaded copy of an email
     * still shows as selected.
     */
    val selectedItems = ArrayList<Email?>()
    private var onMessageClickListener: IOnMessageClickListener? = null
    private var onAdapterModeChangedListener: IOnAdapterModeChangedListener? = null

    /**
     * The same views whether the row is the plain or the swipeable layout; swipeLayout is null
     * for the plain one.
     */
    class ViewHolder private constructor(
        root: View,
        val swipeLayout: SwipeLayout?,
        val itemWrapper: View,
        val senderTxt: TextView,
        val subjectTxt: TextView,
        val contentPreviewTxt: TextView,
        val dateTxt: TextView,
        val imgAttachment: ImageView,
        val labels: TextView,
        val progressBar: ProgressBar,
        val selectIcon: ImageView
    ) : RecyclerView.ViewHolder(root) {
        /**
         * Each constructor maps one generated binding onto the shared fields, so onBindViewHolder
         * needs no branching on the layout.
         */
        constructor(b: MsgItemBinding) : this(
            b.root, null, b.itemWrapper, b.senderTxt, b.subjectTxt, b.contentPreviewTxt,
            b.dateTxt, b.imgAttachment, b.labels, b.progressBar, b.selectIcon
        )

        constructor(b: MsgItemSwipeableBinding) : this(
            b.root, b.swipeItemLayout, b.itemWrapper, b.senderTxt, b.subjectTxt, b.contentPreviewTxt,
            b.dateTxt, b.imgAttachment, b.labels, b.progressBar, b.selectIcon
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The flag is fixed at construction, so every row of one adapter uses the same layout and
        // there is only one view type.
        return if (enableSwipeToDelete) {
            ViewHolder(MsgItemSwipeableBinding.inflate(inflater, parent, false))
        } else {
            ViewHolder(MsgItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount() = mItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val email = mItems[position]
        val context = holder.itemView.context

        // Shows the sender's personal name when it has one, otherwise the address; the text is
        // null when there is no sender.
        holder.senderTxt.text =
            if (!email.sender?.personal.isNullOrBlank()) email.sender?.personal else email.sender?.emailAddress
        if (email.subject.isNullOrEmpty()) holder.subjectTxt.setText(R.string.empty_subject)
        else holder.subjectTxt.text = email.subject
        holder.contentPreviewTxt.text = email.preview
        // receivedDate is read as epoch milliseconds; with no date the field is cleared.
        holder.dateTxt.text = email.receivedDate?.let {
            StringUtils.getDateTimeString(context, Calendar.getInstance().apply { timeInMillis = it })
        }
        holder.imgAttachment.visibility = if (email.hasAttachment == true) View.VISIBLE else View.GONE
        // Unseen emails are shown in bold.
        val style = if (email.seen) Typeface.NORMAL else Typeface.BOLD
        holder.senderTxt.setTypeface(null, style)
        holder.subjectTxt.setTypeface(null, style)
        holder.progressBar.visibility = View.GONE
        bindLabels(holder, email)

        holder.selectIcon.visibility = if (mode == AdapterMode.MODE_MULTI) View.VISIBLE else View.GONE
        holder.selectIcon.isSelected = selectedItems.any { it?.id == email.id }

        holder.itemWrapper.setOnClickListener {
            // The position is read at tap time. NO_POSITION means the row is being removed or is
            // not laid out yet, and the tap is then ignored.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (mode == AdapterMode.MODE_MULTI) {
                toggleSelected(mItems[pos], pos)
            } else {
                onMessageClickListener?.onMessageClick(mItems[pos], pos)
            }
        }
        holder.itemWrapper.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            // A long press starts multi mode only from default mode. In multi mode it is consumed
            // but does nothing; returning true keeps a click from following.
            if (pos != RecyclerView.NO_POSITION && mode == AdapterMode.MODE_DEFAULT) {
                activateMultiMode()
                toggleSelected(mItems[pos], pos)
            }
            true
        }

        // Only the swipeable layout has a swipeLayout. In multi mode swiping is turned off, so a
        // row can only toggle its selection.
        holder.swipeLayout?.let { swipeLayout ->
            swipeLayout.swipeEnabled = mode == AdapterMode.MODE_DEFAULT
            // A recycled row takes over the swiped state of the email it now shows.
            if (email.isRightSwiped || email.isLeftSwiped) swipeLayout.open(email.isRightSwiped, false)
            else swipeLayout.close(false)
            // The direction is stored on the email before the listener is called, so a rebind
            // reopens the row on the same side. Exactly one of the two flags ends up true.
            swipeLayout.onSwiped = { _, toRight ->
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    val swiped = mItems[pos]
                    swiped.isRightSwiped = toRight
                    swiped.isLeftSwiped = !toRight
                    onMessageSwipedListener.onMessageClick(swiped, pos)
                }
            }
        }
    }

    /**
     * Each label is a colored chip followed by one space.
     */
    private fun bindLabels(holder: ViewHolder, email: Email) {
        // With no labels, the view is hidden and its click listener removed, so a recycled row
        // keeps no listener from the email it showed before.
        if (email.labels.isEmpty()) {
            holder.labels.visibility = View.GONE
            holder.labels.setOnClickListener(null)
            return
        }
        val context = holder.itemView.context
        val cornerPx = 6 * context.resources.displayMetrics.scaledDensity
        val text = SpannableStringBuilder()
        email.labels.forEach { label ->
            val name = label.name ?: return@forEach
            // The span covers only the name, not the space after it, so the chips stay apart. For
            // example, "Work" at start 0 gets the span 0 to 4, and the space goes at index 4.
            val start = text.length
            text.append(name)
            // Yellow labels get black text; every other color gets white.
            val textColor = if (label.colorValue == R.color.labelYellow) R.color.black else R.color.white
            text.setSpan(
                RoundedBackgroundSpan(context, label.colorValue, textColor, cornerPx),
                start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.append(" ")
        }
        holder.labels.text = text
        holder.labels.visibility = View.VISIBLE
        holder.labels.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onMessageLabelClickListener.onMessageLabelClick(mItems[pos], pos)
        }
    }

    private fun toggleSelected(email: Email, position: Int) {
        // removeAll returns false when nothing matched, and that is the cue to add. So a second
        // toggle of the same email removes it again.
        if (!selectedItems.removeAll { it?.id == email.id }) {
            selectedItems.add(email)
        }
        notifyItemChanged(position)
        onAdapterModeChangedListener?.onEmailSelectionChanged(email)
    }

    fun setOnMessageClickListener(listener: IOnMessageClickListener?) {
        onMessageClickListener = listener
    }

    fun setOnAdapterModeChanged(listener: IOnAdapterModeChangedListener?) {
        onAdapterModeChangedListener = listener
    }

    /**
     * emails is a page that starts at offset: rows before it stay, rows from offset on are
     * replaced. Offset 0 replaces the whole list, offset itemCount appends.
     */
    fun updateItems(emails: List<Email>, offset: Int) {
        // coerceIn keeps the offset between zero and the list size. With 30 rows, offset 20 keeps
        // 20 rows and drops 10 before the page is added, and offset 50 keeps all 30.
        val kept = mItems.take(offset.coerceIn(0, mItems.size))
        mItems.clear()
        mItems.addAll(kept)
        // An email whose non-null id is already listed is skipped, so a page that overlaps the
        // kept rows adds no duplicates. Emails with a null id are always added.
        emails.forEach { email ->
            if (mItems.none { it.id != null && it.id == email.id }) mItems.add(email)
        }
        // A selection survives a reload only for the emails still listed.
        selectedItems.retainAll { selected -> mItems.any { it.id == selected?.id } }
        notifyDataSetChanged()
    }

    /**
     * Removes the email with the same id. The deleted listener hears about it unless
     * notifyListener is false.
     */
    fun removeEmail(email: Email, notifyListener: Boolean = true) {
        // Matches the same object, or an equal non-null id, so a fresh copy of a listed email
        // still finds its row.
        val index = mItems.indexOfFirst { it === email || (it.id != null && it.id == email.id) }
        if (index == -1) return
        mItems.removeAt(index)
        selectedItems.removeAll { it?.id == email.id }
        notifyItemRemoved(index)
        if (notifyListener) {
            onMessageDeletedListener.onMessageDeleted(email)
        }
    }

    /**
     * Closes every row left swiped aside.
     */
    fun hideItems() {
        mItems.forEachIndexed { index, email ->
            if (email.isLeftSwiped || email.isRightSwiped) {
                email.isLeftSwiped = false
                email.isRightSwiped = false
                // Only rows that were open are redrawn, and binding them closes them because both
                // flags are now false.
                notifyItemChanged(index)
            }
        }
    }

    fun activateMultiMode() {
        // A second call does nothing, so the listener hears one change per switch.
        if (mode == AdapterMode.MODE_MULTI) return
        mode = AdapterMode.MODE_MULTI
        onAdapterModeChangedListener?.onModeChanged(mode)
        notifyDataSetChanged()
    }

    fun clearMultiSelectionMode() {
        // Unlike activateMultiMode, this has no guard, so calling it in default mode still
        // notifies the listener and redraws.
        selectedItems.clear()
        mode = AdapterMode.MODE_DEFAULT
        onAdapterModeChangedListener?.onModeChanged(mode)
        notifyDataSetChanged()
    }

    /**
     * Selects every email, or clears the selection when selected is false.
     */
    fun toggleItemsSelected(selected: Boolean) {
        selectedItems.clear()
        // The list is cleared first, so true selects each email once and false leaves none. The
        // listener is told once for the whole batch, not once per email.
        if (selected) selectedItems.addAll(mItems)
        notifyDataSetChanged()
        onAdapterModeChangedListener?.onMultipleItemsChanged()
    }

    /**
     * Orders each email's labels as in labels, the order of the drawer.
     */
    fun updateLabelPositions(labels: List<Label>) {
        // A label missing from labels gets index -1 and sorts before every known one. With the
        // drawer order A, B, C, an email's labels C, X, A become X, A, C.
        mItems.forEach { email ->
            email.labels.sortBy { emailLabel -> labels.indexOfFirst { it.serverID == emailLabel.serverID } }
        }
        notifyDataSetChanged()
    }
}
