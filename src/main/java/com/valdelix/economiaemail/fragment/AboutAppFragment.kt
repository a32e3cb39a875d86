/*
 * Shows the app version, opens the terms and personal-data pages in a browser, opens the consent
 * preferences screen, and checks for an app update each time the fragment resumes. onResume resets
 * the update area, then runs an AppUpdateRequest through runRequest. Its callback either restores
 * the reset state and shows a snackbar, or switches to the button and sets its text by whether an
 * update exists. The update button, wired in setupViews, sends the user to the store listing of
 * this package. Every view access goes through the nullable binding, so when it is null a callback
 * changes nothing.
 */
package com.valdelix.economiaemail.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.AboutAppFragmentBinding
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreRequestFragment
import com.valdelix.economiaemail.helper.EmailPreferences
import com.valdelix.economiaemail.iface.IOnAppUpdateRequestResult
import com.valdelix.economiaemail.request.api.AppUpdateRequest
import com.valdelix.economiaemail.util.ViewUtil
import io.didomi.sdk.Didomi
import org.koin.android.ext.android.inject

/**
 * Fragment about application
 * Contains app version, terms link, privacy links and button with update (if available)
 */
class AboutAppFragment : CoreRequestFragment() {

    private val binding by viewBinding(AboutAppFragmentBinding::bind)

    private val sharedPreferences: EmailPreferences by inject()

    override fun getLayoutId(): Int = R.layout.about_app_fragment

    override fun getTitle(): String = getString(R.string.about_app)

    override fun getGemiusScreenID(): String = "about_app"

    override fun onResume() {
        super.onResume()

        // The wrapper's first child stays shown while the update check is pending, with the label
        // hidden until a result arrives.
        binding?.updateBtnWrapper?.displayedChild = 0
        binding?.updateLabel?.visibility = View.INVISIBLE

        // Runs on every resume, not once, so coming back to this screen repeats the check from the
        // reset state above.
        runRequest(AppUpdateRequest(object : IOnAppUpdateRequestResult {

            override fun onError() {
                binding?.updateBtnWrapper?.displayedChild = 0
                view?.let {
                    ViewUtil.showSnackBar(it, getString(R.string.simple_error))
                }
                binding?.updateLabel?.visibility = View.INVISIBLE
            }

            override fun onAppUpdateRequestResult(updateAvailable: Boolean) {
                binding?.let {

                    // Child 1 is shown for any successful result, whether or not an update exists;
                    // only the texts and enabled state differ.
                    it.updateBtnWrapper.displayedChild = 1

                    if (updateAvailable) {
                        it.updateBtn.text = getString(R.string.update_app)
                        it.updateBtn.isEnabled = true
                        it.updateLabel.text = getString(R.string.update_available)
                    } else {
                        it.updateLabel.text = getString(R.string.app_up_to_date)
                        it.updateBtn.text = getString(R.string.no_update_necessary)
                        // Disabled so that, when the app is up to date, a tap cannot reach the
                        // store-opening listener set in setupViews.
                        it.updateBtn.isEnabled = false
                    }

                    it.updateLabel.visibility = View.VISIBLE
                }
            }
        }))
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        binding?.appVersion?.text = getString(R.string.app_version, "2.1.338")

        binding?.termWrapper?.setOnClickListener {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://publisher.example/vseobecne-smluvni-podminky/?utm_source=mobApp&utm_medium=link&utm_content=podminky")
                    )
            )
        }

        binding?.infoProtectionWrapper?.setOnClickListener {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://publisher.example/zasady-ochrany-osobnich-udaju/?utm_source=mobApp&utm_medium=link&utm_content=ochrana_osobnich_udaju")
                    )
            )
        }

        binding?.privacySettingsWrapper?.setOnClickListener {
            // Opens the Didomi consent preferences UI on the host activity.
            Didomi.getInstance().showPreferences(activity)
        }

        binding?.updateBtn?.setOnClickListener {

            val appPackageName = it.context.packageName

            try {
                // The market scheme is tried first and only works if a store app can handle it;
                // otherwise ActivityNotFoundException sends control to the web listing below.
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                        )
                )
            } catch (anfe: ActivityNotFoundException) {
                // Web fallback for the same package id; if no activity handles this either, the
                // exception is swallowed and the tap does nothing.
                try {
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                            )
                    )
                } catch (anfe: ActivityNotFoundException) {
                }
            }
        }
    }
}
