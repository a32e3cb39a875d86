/*
 * Asks again for the password of an existing account after authentication failed, reusing the
 * LoginFragment screen. The account comes from the arguments written by create. setupViews fills
 * in the address and locks the name part. onLoginClick puts the typed password on the account and
 * runs a LoginRequest. On success the matching inbox, with the new password, goes to
 * MainActivity.switchAccounts; on failure the old password is put back and the inherited
 * onLoginFailed handles the error.
 */
package com.valdelix.economiaemail.fragment

import android.os.Bundle
import android.view.View
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.LoginResult
import com.valdelix.economiaemail.iface.IOnLoginInteractionListener
import com.valdelix.economiaemail.request.api.LoginRequest
import com.valdelix.economiaemail.util.ViewUtil
import com.valdelix.economiaemail.view.extensions.setEditable

class ChangePasswordFragment : LoginFragment() {

    // --- Argument ---
    val account: Account
        get() = requireArguments().getSerializable("account") as Account

    override fun setupViews(savedInstanceState: Bundle?) {
        setupViews()
        val emailString = account.email!!.split("@")
        binding?.run {
            emailWrapper.binding.emailNameEdit.run {
                setText(emailString[0])
                // The address is fixed; only the password can change here.
                setEditable(false)
            }
            emailWrapper.binding.emailExtensionEdit.setText("@" + emailString[1])
            newAccount.visibility = View.GONE
            informationLine.text = getString(R.string.auth_failed)
        }
        ViewUtil.showAuthFailedSnackBar(view, getString(R.string.auth_failed))
    }

    override fun onLoginClick() {
        ViewUtil.hideSoftKeyboard(view)
        try {
            val email =
                binding?.emailWrapper?.binding?.emailNameEdit?.text?.toString() +
                        binding?.emailWrapper?.binding?.emailExtensionEdit?.text
            // Kept so the failure callback can restore it.
            val oldPassword = account.password
            val newAccount = account
            // Only leading and trailing newlines and carriage returns are removed.
            newAccount.password = binding?.pwdEdt?.text?.toString()?.trim('\n', '\r')
            val onLoginInteractionListener = object : IOnLoginInteractionListener {
                fun onLoginStarted() {
                    binding?.loadingView?.visibility = View.VISIBLE
                }

                override fun onLogin(folders: ArrayList<InboxFolder>) {
                    binding?.loadingView?.visibility = View.GONE
                    // Looks up the inbox by the address rebuilt from the two fields, then gives it
                    // the password that just succeeded.
                    val inbox = Account.getInbox(email)!!
                    inbox.password = newAccount.password
                    (activity as? MainActivity)?.switchAccounts(inbox)
                }

                override fun onLoginFailed(reason: LoginResult, throwable: Throwable?) {
                    // Restores the old password, so a rejected one does not stay on the account.
                    newAccount.password = oldPassword
                    this@ChangePasswordFragment.onLoginFailed(
                        newAccount, throwable, email, reason
                    )
                }
            }
            // Shows the loading view before the request starts; both callbacks refer to this same
            // listener.
            onLoginInteractionListener.onLoginStarted()
            runRequest(
                LoginRequest(newAccount, onLoginInteractionListener)
            )
        } catch (exception: Throwable) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.warning_invalid_email))
        }
    }

    companion object Factory {
        fun create(account: Account) = ChangePasswordFragment().apply {
            arguments = Bundle().apply {
                putSerializable("account", account)
            }
        }
    }
}
