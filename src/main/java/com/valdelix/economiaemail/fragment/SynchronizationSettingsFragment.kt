/*
 * Lets the user choose how often the active account is synchronised and stores the choice in the
 * account's syncPeriod. On save, any periodic GetNewMessages job tagged for that account's email
 * is cancelled. A new network-bound periodic job is queued unless push-only sync was chosen, and
 * then the screen closes.
 */
package com.valdelix.economiaemail.fragment

import android.os.Bundle

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.SynchronizationSettingsFragmentBinding
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreFragment
import com.valdelix.economiaemail.worker.GetNewMessages

import java.util.concurrent.TimeUnit

class SynchronizationSettingsFragment : CoreFragment() {
    private val binding by viewBinding(SynchronizationSettingsFragmentBinding::bind)

    override fun getSubtitle(): String? {
        return if (Account.activeAccount?.personal.isNullOrBlank()) {
            Account.activeAccount?.email
        } else {
            Account.activeAccount?.personal
        }
    }

    override fun getTitle(): String {
        return getString(R.string.synchronization)
    }

    override fun getGemiusScreenID(): String {
        return "synchronization_settings"
    }

    override fun getLayoutId(): Int {
        return R.layout.synchronization_settings_fragment
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        val activeAccount = Account.activeAccount

        // A null account or an unrecognised period leaves no option preselected.
        when (activeAccount?.syncPeriod) {
            Account.JUST_PUSH_SYNC -> binding?.syncSettingsWrapper?.check(R.id.justPush)
            Account.MIN_15_SYNC -> binding?.syncSettingsWrapper?.check(R.id.min15)
            Account.MIN_30_SYNC -> binding?.syncSettingsWrapper?.check(R.id.min30)
            Account.MIN_60_SYNC -> binding?.syncSettingsWrapper?.check(R.id.hour)
        }

        binding?.saveBtn?.setOnClickListener {
            // If nothing is checked the stored period is left unchanged.
            when (binding?.syncSettingsWrapper?.checkedRadioButtonId) {
                R.id.justPush -> {
                    activeAccount?.syncPeriod = Account.JUST_PUSH_SYNC
                }
                R.id.min15 -> {
                    activeAccount?.syncPeriod = Account.MIN_15_SYNC
                }
                R.id.min30 -> {
                    activeAccount?.syncPeriod = Account.MIN_30_SYNC
                }
                R.id.hour -> {
                    activeAccount?.syncPeriod = Account.MIN_60_SYNC
                }
            }

            activeAccount?.save()

            // Without a context the account is still saved, but its jobs are neither cancelled nor
            // rescheduled.
            context?.let {
                // Cancelling by this per-email tag before enqueuing keeps at most one periodic job
                // per account; the tag must match the one added below.
                WorkManager.getInstance(it).cancelAllWorkByTag("periodicSync_${activeAccount?.email}")

                // A period of 0 means push only, so no periodic job is scheduled; nor is one
                // without an account.
                if (activeAccount != null && activeAccount.syncPeriod != Account.JUST_PUSH_SYNC) {
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                    // The stored period is used as a number of minutes, with a one-minute flex
                    // window at the end of each period; WorkManager raises intervals below its own
                    // minimums up to those minimums.
                    val workRequest = PeriodicWorkRequest.Builder(GetNewMessages::class.java, activeAccount.syncPeriod.toLong(), TimeUnit.MINUTES, 1, TimeUnit.MINUTES)
                        .addTag("periodicSync_${activeAccount?.email}")
                        .setConstraints(constraints)
                        .build()

                    WorkManager.getInstance(it).enqueue(workRequest)
                }
            }

            // Closes the screen after saving, whether or not a job was scheduled.
            activity?.onBackPressed()
        }
    }
}
