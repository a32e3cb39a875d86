/*
 * Inflates the beta information fragment's layout through its generated view binding under the app
 * theme. It then checks that the continue button shows the continue string and that the welcome
 * text view's parent is the fragment's root view.
 */
package com.valdelix.economiaemail.databinding

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import com.valdelix.economiaemail.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {

    @Test
    fun betaInformationLayoutBindsItsViews() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = FragmentBetaInformationBinding.inflate(LayoutInflater.from(context))

        assertEquals(context.getString(R.string.continue_label), binding.continueButton.text.toString())
        assertEquals(binding.betaInformationFragment, binding.welcomeTextView.parent)
    }
}
