/*
 * Shows beta-tester information: an HTML improvements text and a leave-beta text with two links,
 * built from the package name, that can be tapped. The host is captured in onAttach as
 * IOnBetaInteractionListener and cleared in onDetach, so the continue button notifies it only if
 * the host implements that interface. Setting up the views records that the beta information has
 * been shown.
 */
package com.valdelix.economiaemail.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.core.text.HtmlCompat
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.FragmentBetaInformationBinding
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreRequestFragment
import com.valdelix.economiaemail.helper.EmailPreferences
import com.valdelix.economiaemail.iface.IOnBetaInteractionListener
import org.koin.android.ext.android.inject

/**
 * Fragment for beta information
 */
class BetaInformationFragment : CoreRequestFragment() {

    //region variables
    override fun getLayoutId(): Int = R.layout.fragment_beta_information

    private var interactionListener: IOnBetaInteractionListener? = null

    private val binding by viewBinding(FragmentBetaInformationBinding::bind)

    private val sharedPreferences: EmailPreferences by inject()

    override fun getGemiusScreenID(): String = "beta_information"

    override fun getTitle(): String = getString(R.string.beta_information_title)
    //endregion variables

    companion object {

        @JvmStatic
        fun newInstance() = BetaInformationFragment().apply {
            // Starts with an empty Bundle, so arguments is non-null even though no values are
            // passed.
            arguments = Bundle()
        }
    }

    //region lifecycle methods
    override fun setupViews(savedInstanceState: Bundle?) {

        arguments?.let {
        }

        binding?.let {

            val packageName = context?.packageName

            // From API N the platform Html.fromHtml takes flags; below that HtmlCompat is used
            // with the same flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                it.infoTextView.text = Html.fromHtml(getString(R.string.improvements_label), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST)
                // The format string gets two arguments: the testing-program page and the store
                // listing, both for this package.
                it.leaveBetaTextView.text = Html.fromHtml(getString(R.string.leave_beta_label, "https://play.google.com/apps/testing/$packageName", "https://play.google.com/store/apps/details?id=$packageName"), Html.FROM_HTML_MODE_COMPACT)
            } else {
                it.infoTextView.text = HtmlCompat.fromHtml(getString(R.string.improvements_label), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST)
                it.leaveBetaTextView.text = HtmlCompat.fromHtml(getString(R.string.leave_beta_label, "https://play.google.com/apps/testing/$packageName", "https://play.google.com/store/apps/details?id=$packageName"), Html.FROM_HTML_MODE_COMPACT)
            }

            // Without LinkMovementMethod, the links in the spanned text would render but not
            // respond to taps.
            it.leaveBetaTextView.movementMethod = LinkMovementMethod.getInstance()

            it.continueButton.setOnClickListener {
                interactionListener?.onBetaFinish()
            }
        }

        // Written outside the binding block, so the flag is set on every setupViews call even when
        // binding is null.
        sharedPreferences.betaInfoShown = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast leaves the listener null instead of throwing when the host does not
        // implement the interface.
        interactionListener = context as? IOnBetaInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the fragment from holding a detached host.
        interactionListener = null
    }
    //endregion lifecycle methods
}
