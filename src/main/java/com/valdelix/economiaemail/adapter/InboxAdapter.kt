/*
 * Shows accounts and aliases in one list and uses layout resource ids as view types.
 * getItemViewType returns layoutId for an account, and for an alias it returns aliasLayoutId, or
 * layoutId when that is null. onCreateViewHolder inflates the binding that matches the id. The
 * bind methods branch on the binding's class and fill only the views that layout has. Taps go to
 * the optional account and alias listeners. The items are copied at construction, so removeAccount
 * changes only this adapter's copy.
 */
package com.valdelix.economiaemail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.AliasItemBinding
import com.valdelix.economiaemail.databinding.InboxItemBinding
import com.valdelix.economiaemail.databinding.InboxItemMenuBinding
import com.valdelix.economiaemail.databinding.SimpleInboxLayoutBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Alias
import com.valdelix.economiaemail.iface.IOnAccountInteractionListener
import com.valdelix.economiaemail.iface.IOnAliasInteractionListener

/**
 * A list of accounts, each optionally followed by its aliases. Accounts use layoutId (inbox_item,
 * inbox_item_menu or simple_inbox_layout) and aliases aliasLayoutId.
 */
class InboxAdapter(
    items: List<Any>,
    private val layoutId: Int,
    private val aliasLayoutId: Int?,
    private val onAccountInteractionListener: IOnAccountInteractionListener?,
    private val onAliasInteractionListener: IOnAliasInteractionListener?
) : RecyclerView.Adapter<InboxAdapter.ViewHolder>() {

    private val items: MutableList<Any> = items.toMutableList()

    class ViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemViewType(position: Int): Int {
        // Example: with aliasLayoutId null, an Alias gets layoutId and is inflated with an account
        // layout. bindAlias then fills nothing, because the cast fails, but it still sets the
        // click.
        return if (items[position] is Alias) aliasLayoutId ?: layoutId else layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any id other than the three listed falls through to SimpleInboxLayoutBinding.
        val binding = when (viewType) {
            R.layout.inbox_item -> InboxItemBinding.inflate(inflater, parent, false)
            R.layout.inbox_item_menu -> InboxItemMenuBinding.inflate(inflater, parent, false)
            R.layout.alias_item -> AliasItemBinding.inflate(inflater, parent, false)
            else -> SimpleInboxLayoutBinding.inflate(inflater, parent, false)
        }
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (val item = items[position]) {
            is Account -> bindAccount(holder, item)
            is Alias -> bindAlias(holder, item)
        }
    }

    private fun bindAccount(holder: ViewHolder, account: Account) {
        val personal = account.personal
        // Used by the two layouts that have an auth-failure icon; the simple layout has none.
        val visibleIfAuthFailed = if (account.isAuthFailed) View.VISIBLE else View.GONE
        when (val b = holder.binding) {
            is InboxItemBinding -> {
                b.emailTxt.text = account.email
                b.navigationHeaderNameText.text = personal
                b.navigationHeaderNameText.visibility = if (personal.isNullOrBlank()) View.GONE else View.VISIBLE
                b.usage.percent = account.usagePercent
                b.authFailedIcon.visibility = visibleIfAuthFailed
                // Only the inbox_item row offers delete. The adapter doesn't remove the row
                // itself; removeAccount has to be called for that.
                b.deleteIcon.setOnClickListener { onAccountInteractionListener?.onAccountDeleted(account) }
            }
            is InboxItemMenuBinding -> {
                b.emailTxt.text = account.email
                // usage_numbers is formatted with the used string and the limit string as its two
                // arguments.
                b.usageTxt.text = b.root.context.getString(
                    R.string.usage_numbers, account.usageString, account.limitString
                )
                b.authFailedIcon.visibility = visibleIfAuthFailed
            }
            is SimpleInboxLayoutBinding -> {
                b.emailTxt.text = account.email
                b.navigationHeaderNameText.text = personal
                b.navigationHeaderNameText.visibility = if (personal.isNullOrBlank()) View.GONE else View.VISIBLE
                b.usage.percent = account.usagePercent
            }
        }
        // Set for every layout, so each account row can be tapped whatever binding it uses.
        holder.itemView.setOnClickListener { onAccountInteractionListener?.onAccountClicked(account) }
    }

    private fun bindAlias(holder: ViewHolder, alias: Alias) {
        (holder.binding as? AliasItemBinding)?.let {
            it.aliasTxt.text = alias.name
            it.aliasTxt.visibility = if (alias.name.isNullOrBlank()) View.GONE else View.VISIBLE
            it.aliasEmailTxt.text = alias.alias
        }
        holder.itemView.setOnClickListener { onAliasInteractionListener?.onAliasClicked(alias) }
    }

    fun removeAccount(account: Account) {
        // indexOf compares with Account.equals. An account not in the list gives -1 and is
        // ignored.
        val index = items.indexOf(account)
        if (index != -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
