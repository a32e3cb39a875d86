/*
 * Shows the signed-in accounts in a list and lets the user switch to one, delete one, or change
 * the password of one whose authentication failed. setupViews builds an InboxAdapter from
 * Account.accounts with this fragment as its listener, so taps and deletions come back through
 * onAccountClicked and onAccountDeleted, which hand the work to MainActivity. onStart offers a
 * password dialog for an auth-failed account. Between onResume and onPause the fragment listens on
 * EventBus for auth results and redraws the list.
 */
package com.valdelix.economiaemail.fragment

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.adapter.InboxAdapter
import com.valdelix.economiaemail.databinding.InboxManagementFragmentBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.event.AuthFailedEvent
import com.valdelix.economiaemail.event.AuthSuccessEvent
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreRequestFragment
import com.valdelix.economiaemail.iface.IOnAccountInteractionListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import splitties.toast.toast
import timber.log.Timber

class InboxManagementFragment : CoreRequestFragment(), IOnAccountInteractionListener {

    companion object Factory {
        /**
         * Stores the account under the same key the switchingToAuthFailedAccount getter reads, so
         * onStart opens the password dialog for this account instead of checking the active one.
         */
        fun switchingToAuthFailedAccount(account: Account): InboxManagementFragment {
            val fragment = InboxManagementFragment()
            val bundle = Bundle()
            bundle.putSerializable("switchingToAuthFailedAccount", account)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.inbox_management_fragment
    }

    override fun getTitle(): String {
        return getString(R.string.inbox_management)
    }

    override fun getGemiusScreenID(): String {
        return "inbox_management"
    }

    private val binding by viewBinding(InboxManagementFragmentBinding::bind)

    var adapter: InboxAdapter? = null
    /**
     * Read from arguments on every access; yields null when the key is absent or the stored value
     * is not an Account.
     */
    private val switchingToAuthFailedAccount: Account?
        get() {
            val serializable = arguments?.getSerializable("switchingToAuthFailedAccount")
            return if (serializable is Account) serializable else null
        }

    var onAccountInteractionListener: IOnAccountInteractionListener? = null

    override fun setupViews(savedInstanceState: Bundle?) {
        val list = ArrayList<Any>()
        // Account.accounts must be non-null here or this throws; the adapter gets its own list
        // rather than that one.
        list.addAll(Account.accounts!!)
        adapter = InboxAdapter(list, R.layout.inbox_item, null, this, null)
        binding?.inboxRecycler?.adapter = adapter
    }

    /**
     * An auth-failed account goes to the password screen even if it is the active one; only a
     * healthy account reaches the same-account check or the switch.
     */
    override fun onAccountClicked(account: Account) {
        if (account.isAuthFailed) {
            (activity as MainActivity).viewFragment(ChangePasswordFragment.create(account), true)
        } else if (Account.activeAccount == account) {
            toast(getString(R.string.this_is_current_account))
        } else
            (activity as MainActivity).switchAccounts(account)
    }

    override fun onAccountDeleted(account: Account) {
        AlertDialog.Builder(requireContext()).apply {
            setMessage(R.string.dialog_delete_account)
            setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(R.string.yes) { dialog, _ ->
                if (!isDetached) {
                    adapter?.removeAccount(account)
                    // The remaining inboxes and the active account are captured before deleteSelf
                    // removes the account.
                    val inboxes = Account.getInboxesExcludeCurrent(account.email!!)
                    val activeAccount = Account.activeAccount
                    Timber.d("Deleting account")
                    // Cancels this account's periodic sync work, whose tag is built from its
                    // email.
                    WorkManager.getInstance(context).cancelAllWorkByTag("periodicSync_${account.email}")
                    account.deleteSelf(context)
                    // Deleting the active inbox moves to the first remaining one
                    if (account.email!!.equals(activeAccount?.email, true) && !inboxes.isNullOrEmpty()) {
                        (activity as MainActivity).switchAccounts(inboxes[0])
                    }
                    // With another inbox left, the host is told of the deletion; deleting the last
                    // account leaves the list empty, so no switch happens and the user is signed
                    // out instead.
                    if (!inboxes.isNullOrEmpty()) {
                        onAccountInteractionListener?.onAccountDeleted(account)
                    } else {
                        (activity as MainActivity).signOut()
                    }
                    dialog.dismiss()
                }
            }
        }.create().show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, or this cast throws.
        onAccountInteractionListener = context as IOnAccountInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no reference to the detached activity is kept.
        onAccountInteractionListener = null
    }

    override fun onStart() {
        super.onStart()
        setHasOptionsMenu(true)
        // An account passed in the arguments takes priority; the active account is checked only
        // when none was passed.
        val switchingToAuthFailedAccount = switchingToAuthFailedAccount
        if (switchingToAuthFailedAccount != null)
            onAccountAuthFailed(switchingToAuthFailedAccount)
        else {
            val activeAccount = Account.activeAccount
            if (activeAccount != null && activeAccount.isAuthFailed)
                onAccountAuthFailed(activeAccount)
        }

    }

    private fun onAccountAuthFailed(account: Account) {
        val mainActivity = activity as MainActivity
        // Without a context no dialog is shown.
        AlertDialog.Builder(context ?: return).apply {
            setTitle(R.string.error_old_password)
            setMessage(R.string.error_old_password_text)
            setPositiveButton(R.string.dialog_input_password_button) { _, _ ->
                mainActivity.viewFragment(ChangePasswordFragment.create(account), true)
            }
            setNegativeButton(R.string.dialog_close_button) { dialog, _ ->
                dialog.dismiss()
            }
        }.create()?.show()
    }

    override fun onResume() {
        super.onResume()
        // Events are delivered only while resumed; registration is undone in onPause.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.inbox_management_menu, menu)
    }

    @Subscribe
    fun onAuthSuccessEvent(event: AuthSuccessEvent) {
        // Posted so the refresh runs on the UI thread; nothing happens once the view is gone.
        view?.post { adapter?.notifyDataSetChanged() }
    }

    @Subscribe
    fun onAuthFailedEvent(event: AuthFailedEvent) {
        // Same redraw as on success, so the list picks up the changed auth-failed flags.
        view?.post { adapter?.notifyDataSetChanged() }
    }
}
