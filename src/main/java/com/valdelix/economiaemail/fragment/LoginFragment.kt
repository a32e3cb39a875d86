/*
 * Runs the login screen for both the first account and later added inboxes. The address is built
 * from a name field plus a provider suffix picked from a bottom sheet list, checked with
 * JavaMail's InternetAddress, and checked against already stored inboxes. If all checks pass, a
 * LoginRequest is run with a listener that forwards success and failure to the host activity,
 * which is captured in onAttach. Two links open the browser for password reset and registration.
 * The isInitial flag, stored in the arguments, decides whether a successful login logs an
 * analytics event.
 */
package com.valdelix.economiaemail.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.adapter.ProviderAdapter
import com.valdelix.economiaemail.databinding.LoginFragmentBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.InboxFolder
import com.valdelix.economiaemail.enums.LoginResult
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreRequestFragment
import com.valdelix.economiaemail.iface.IOnLoginInteractionListener
import com.valdelix.economiaemail.iface.IOnProviderClicked
import com.valdelix.economiaemail.model.exception.InternalLog
import com.valdelix.economiaemail.request.api.LoginRequest
import com.valdelix.economiaemail.util.ViewUtil

import java.util.ArrayList

import javax.mail.internet.InternetAddress

import timber.log.Timber

/**
 * LoginFragment
 *
 * <p>
 * This is fragment used for both first and non-first login
 *
 */
open class LoginFragment(isInitial: Boolean = true) : CoreRequestFragment() {

    /**
     * Kept in the arguments, since the system recreates the fragment with the constructor's
     * default.
     */
    val isInitial: Boolean get() = arguments?.getBoolean("isInitial", true) ?: true

    /**
     * Here isInitial is the constructor parameter, not the property. Only false is written,
     * because a missing key already reads as true through the getter's defaults.
     */
    init {
        if (!isInitial) arguments = Bundle().apply { putBoolean("isInitial", false) }
    }

    /**
     * Nullable, so every access below goes through safe calls and silently does nothing when it
     * yields null.
     */
    protected val binding: LoginFragmentBinding? by viewBinding(LoginFragmentBinding::bind)

    /**
     * Set in onAttach and cleared in onDetach, so login results that arrive after detach are not
     * forwarded.
     */
    protected var interactionListener: IOnLoginInteractionListener? = null

    /**
     * Stays null until setupEmailExtensionTextViewDropDown creates it, so earlier state changes
     * are ignored.
     */
    var bottomSheet: BottomSheetBehavior<RecyclerView>? = null

    override fun getLayoutId() = R.layout.login_fragment

    /**
     * Returns title of fragment
     *
     * @return title of fragment
     */
    override fun getTitle() = getString(R.string.your_account)

    override fun getGemiusScreenID() = "login"

    /**
     * Wires the click handlers first, then fills the provider picker.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        setupViews()
        setupEmailExtensionTextViewDropDown()
    }

    /**
     * Setup views of fragment
     */
    protected fun setupViews() {
        binding?.run {
            // The OR keeps the existing paint flags and only adds underlining.
            forgottenPwd.paintFlags = forgottenPwd.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            newAccount.paintFlags = newAccount.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            loginBtn.setOnClickListener { onLoginClick() }
            newAccount.setOnClickListener { onNewAccountClick() }
            forgottenPwd.setOnClickListener { onForgottenPasswordClick() }
        }
    }

    private fun setupEmailExtensionTextViewDropDown() {
        val list = resources.getStringArray(R.array.providers)
        // The first entry of the providers array is the default suffix; an empty array would throw
        // here.
        binding?.emailWrapper?.binding?.emailExtensionEdit?.setText(list[0])
        binding?.providerRecyler?.adapter =
            ProviderAdapter(list, object : IOnProviderClicked {
                override fun onProviderClicked(provider: String) {
                    binding?.emailWrapper?.binding?.emailExtensionEdit?.setText(provider)
                    // Picking a provider replaces the suffix and collapses the list.
                    bottomSheet?.state = STATE_HIDDEN
                }
            })
        // BottomSheetBehavior.from throws unless the list's layout params carry a
        // BottomSheetBehavior.
        bottomSheet = binding?.providerRecyler?.let { BottomSheetBehavior.from(it) }
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_drop_down)
        // Puts the drop-down arrow at the end side of the suffix field.
        binding?.emailWrapper?.binding?.emailExtensionEdit?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            drawable,
            null
        )
        // Tapping the suffix field opens the provider list instead of typing.
        binding?.emailWrapper?.binding?.emailExtensionEdit?.setOnClickListener {
            bottomSheet?.state = STATE_EXPANDED
        }
    }

    /**
     * Fired when user clicked on forgotten password button, this will open browser with password reset page
     */
    private fun onForgottenPasswordClick() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://password.mailportal.example/?utm_source=androidapp&utm_medium=odkaz&utm_content=obnovit_heslo")
        )
        startActivity(intent)
    }

    /**
     * Fired when user clicked on "new account" button, this will open browser with registration page
     */
    private fun onNewAccountClick() {
        // The sign_up event is logged before the browser is opened.
        trackRegisterEvent()

        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://signup.mailportal.example/?utm_source=androidapp&utm_medium=odkaz&utm_content=registrovat")
        )
        startActivity(intent)
    }

    /**
     * Fired when user clicked on login button
     */
    protected open fun onLoginClick() {
        ViewUtil.hideSoftKeyboard(view)

        val email =
            binding?.emailWrapper?.binding?.emailNameEdit?.text.toString() + binding?.emailWrapper?.binding?.emailExtensionEdit?.text.toString()

        // Only emptiness is checked here; malformed addresses are caught by the parsing below.
        if (TextUtils.isEmpty(email)) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.warning_invalid_email))
            return
        }

        // The constructor and validate throw for malformed addresses. The catch-all below also
        // takes any failure from getInbox or request setup and shows the same invalid-email
        // message.
        try {
            val addr = InternetAddress(email)
            addr.validate()

            // A non-null result means this address is already stored, so a second copy is refused.
            val inbox = Account.getInbox(email)
            if (null != inbox) {
                ViewUtil.showSnackBar(requireView(), getString(R.string.inbox_already_added))
                return
            } else {
                // Only CR and LF are trimmed, so spaces stay part of the password. The value is
                // null if the binding is gone.
                val password =
                    binding?.pwdEdt?.text?.toString()?.trim('\n', '\r')
                val account = Account(email, password, "")

                // On success the new_inbox_added event is logged only for non-initial logins. On
                // failure the call goes through onLoginFailed so the loading view is hidden and
                // the error logged before the host is told.
                val onLoginListener = object : IOnLoginInteractionListener {
                    override fun onLogin(folders: ArrayList<InboxFolder>) {
                        if (!isInitial) {
                            trackInboxAddedEvent()
                        }
                        interactionListener?.onLogin(folders)
                    }

                    override fun onLoginFailed(reason: LoginResult, throwable: Throwable?) =
                        this@LoginFragment.onLoginFailed(account, throwable, email, reason)
                }

                // Shown before the request starts. Only the failure path hides it again.
                binding?.loadingView?.visibility = View.VISIBLE
                val request = LoginRequest(account, onLoginListener)
                runRequest(request)
            }
        } catch (t: Throwable) {
            ViewUtil.showSnackBar(requireView(), getString(R.string.warning_invalid_email))
        }
    }

    /**
     * This will be fired when login fails
     *
     * @param account   logging in account
     * @param throwable error which caused login to fail
     * @param email     logging email address
     * @param reason    reason why login failed
     */
    protected fun onLoginFailed(
        account: Account,
        throwable: Throwable?,
        email: String,
        reason: LoginResult
    ) {
        // Hides the loading view, logs the failure as an InternalLog through Timber, then forwards
        // the reason and error to the host.
        binding?.loadingView?.visibility = View.GONE
        val exception =
            InternalLog("UserLoginError", throwable?.toString(), account)
        Timber.e(exception)

        interactionListener?.onLoginFailed(reason, throwable)
    }

    /**
     * @see Fragment.onAttach
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement IOnLoginInteractionListener; otherwise this cast throws
        // ClassCastException.
        interactionListener = context as IOnLoginInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    private fun trackRegisterEvent() {
        firebaseAnalytics.logEvent("sign_up", null)
    }

    private fun trackInboxAddedEvent() {
        firebaseAnalytics.logEvent("new_inbox_added", null)
    }
}
