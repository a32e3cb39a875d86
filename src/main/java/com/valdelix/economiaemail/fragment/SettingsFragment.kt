/*
 * Shows and saves the active account's inbox settings: display name, signature, auto-signature,
 * remote content loading and attachment download mode. It also links to the system notification
 * settings and to the synchronization screen. newInstance puts the setup flag in the arguments,
 * and extractArguments reads it back. In setup mode, setupViews hides every option except the name
 * field, the notifications link and the save button. Saving writes the form into the shared
 * Account.activeAccount, persists it, and reports to the host activity through the listener
 * captured in onAttach, passing the setup flag so the host can tell first setup from a later edit.
 */
package com.valdelix.economiaemail.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.View

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.databinding.SettingsFragmentBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.ArgumentedCoreFragment
import com.valdelix.economiaemail.iface.IOnAccountChangedListener
import com.valdelix.economiaemail.util.ViewUtil

class SettingsFragment : ArgumentedCoreFragment() {
    companion object {
        const val ARG_IS_SETUP = "isSetup"

        /**
         * The flag travels in the arguments Bundle rather than a constructor parameter, and
         * extractArguments reads it back into isSetup.
         */
        fun newInstance(isSetup: Boolean): SettingsFragment {
            val fragment = SettingsFragment()
            val bundle = Bundle()
            bundle.putBoolean(ARG_IS_SETUP, isSetup)
            fragment.arguments = bundle

            return fragment
        }
    }
    private val binding by viewBinding(SettingsFragmentBinding::bind)
    private var isSetup = false
    private var onAccountChangedListener: IOnAccountChangedListener? = null

    override fun getSubtitle(): String? {
        // Prefers the display name and falls back to the email address when the name is null,
        // empty or only whitespace; with no active account both branches yield null.
        return if (Account.activeAccount?.personal.isNullOrBlank()) {
            Account.activeAccount?.email
        } else {
            Account.activeAccount?.personal
        }
    }

    override fun extractArguments(arguments: Bundle) {
        // A missing key reads as false, so a fragment built without newInstance behaves as the
        // normal edit screen.
        isSetup = arguments.getBoolean(ARG_IS_SETUP)
    }

    override fun getTitle(): String {
        return getString(R.string.inbox_settings)
    }

    override fun getGemiusScreenID(): String {
        return "account_settings"
    }

    override fun getLayoutId(): Int {
        return R.layout.settings_fragment
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        val account = Account.activeAccount

        // Outside setup the save button's label is replaced with the save string; in setup it
        // keeps the label from the layout.
        if (isSetup) {
            hideItemsOnSetup()
        } else {
            binding?.saveBtn?.setText(R.string.save)
        }

        // With no active account the fields stay empty and no click handlers are attached, so the
        // save button does nothing.
        if (account != null) {
            binding?.apply {
                autoSignSw.isChecked = account.autoSignature
                contentLoadSw.isChecked = account.contentLoadingAllowed
                if (account.signature != null) {
                    signEdt.setText(account.signature)
                }
                if (!account.personal.isNullOrEmpty()) {
                    inboxNameEdt.setText(account.personal)
                    // Puts the cursor after the last character of the prefilled name.
                    inboxNameEdt.setSelection(account.personal!!.length)
                }

                notificationsBtn.paintFlags = notificationsBtn.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                notificationsBtn.setOnClickListener {
                    val intent = Intent()

                    // Above API 25 the package goes in the platform's app-package extra; older
                    // versions take the package name and the app uid under plain string keys with
                    // the same action.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
                    } else {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", requireContext().packageName)
                        intent.putExtra("app_uid", requireContext().applicationInfo.uid)
                    }

                    requireContext().startActivity(intent)
                }

                syncWrapper.setOnClickListener {
                    // The cast assumes the host is MainActivity; the check only skips the case
                    // where the fragment is detached.
                    if (activity != null) {
                        (activity as MainActivity).viewFragment(SynchronizationSettingsFragment(), true)
                    }
                }

                saveBtn.setOnClickListener {
                    ViewUtil.hideSoftKeyboard(inboxNameEdt)

                    account.apply {
                        // Saving from this screen always marks the account complete, including in
                        // setup mode where most fields are hidden and keep the values loaded
                        // above.
                        isComplete = true
                        signature = signEdt.text.toString()
                        personal = inboxNameEdt.text.toString()
                        autoSignature = autoSignSw.isChecked
                        contentLoadingAllowed = contentLoadSw.isChecked

                        // 0 = always, 1 = Wi-Fi only, 2 = never
                        attachamentDownloadType = when (attachmentDownloadWrapper.checkedRadioButtonId) {
                            R.id.wifiOnly -> {
                                Account.ATTACHMENT_DOWNLOAD_WIFI
                            }
                            R.id.alwaysDownload -> {
                                Account.ATTACHMENT_DOWNLOAD_ALWAYS
                            }
                            R.id.neverDownload -> {
                                Account.ATTACHMENT_DOWNLOAD_NEVER
                            }
                            else -> {
                                // When no radio button is checked, checkedRadioButtonId is -1, so
                                // the account keeps its stored download type.
                                attachamentDownloadType
                            }
                        }
                    }

                    account.save()
                    // Does nothing if the host activity does not implement the listener interface.
                    onAccountChangedListener?.onAccountChanged(isSetup)
                }
            }

            // Runs after the listeners are set, so the radio buttons show the stored mode before
            // the user can save.
            initAttachmentDownloadSwitches(account)
        }
    }

    private fun initAttachmentDownloadSwitches(account: Account) {
        binding?.apply {
            // All three are cleared first so that only the stored mode ends up checked; an
            // unrecognised stored value leaves none checked, and a save then keeps that value
            // through the else branch.
            neverDownload.isChecked = false
            wifiOnly.isChecked = false
            alwaysDownload.isChecked = false

            when (account.attachamentDownloadType) {
                Account.ATTACHMENT_DOWNLOAD_WIFI -> {
                    wifiOnly.isChecked = true
                }
                Account.ATTACHMENT_DOWNLOAD_ALWAYS -> {
                    alwaysDownload.isChecked = true
                }
                Account.ATTACHMENT_DOWNLOAD_NEVER -> {
                    neverDownload.isChecked = true
                }
            }
        }
    }

    private fun hideItemsOnSetup() {
        // The notifications button is not in this list and stays visible during setup, although
        // its divider is hidden.
        binding?.apply {
            signEdt.visibility = View.GONE
            autoSignSw.visibility = View.GONE
            signDivider.visibility = View.GONE
            notificationsDivider.visibility = View.GONE
            contentLoadSw.visibility = View.GONE
            contentLoadText.visibility = View.GONE
            attachmentDownloadTitle.visibility = View.GONE
            attachmentDownloadWrapper.visibility = View.GONE
            syncWrapper.visibility = View.GONE
            synchronizationDivider.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is taken from the host context only when it implements the interface;
        // otherwise saves are not reported.
        if (context is IOnAccountChangedListener) {
            onAccountChangedListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Cleared so the fragment holds no reference to an activity it has left.
        onAccountChangedListener = null
    }
}
