/*
 * Shows four buttons, one for each ImageQuality level, and reports the tapped level to the hosting
 * context. The listener is set from the context in onAttach and cleared in onDetach. Clicks while
 * the fragment is attached reach the host. Otherwise the safe call drops them.
 */
package com.valdelix.economiaemail.fragment

import android.content.Context
import android.os.Bundle
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.databinding.FragmentImageQualityBinding
import com.valdelix.economiaemail.enums.ImageQuality
import com.valdelix.economiaemail.extensions.viewBinding
import com.valdelix.economiaemail.fragment.core.CoreFragment
import com.valdelix.economiaemail.iface.IOnImageQualitySelected

class ImageQualityFragment : CoreFragment() {

    // --- View Binding ---
    private val binding: FragmentImageQualityBinding? by viewBinding(FragmentImageQualityBinding::bind)

    // --- Listener ---
    private var onImageQualitySelectedListener: IOnImageQualitySelected? = null

    override fun getLayoutId() = R.layout.fragment_image_quality

    override fun setupViews(savedInstanceState: Bundle?) {
        binding?.run {
            lowQualityBtn.setOnClickListener {
                onImageQualitySelectedListener?.onImageQualitySelected(ImageQuality.LOW)
            }
            mediumQualityBtn.setOnClickListener {
                onImageQualitySelectedListener?.onImageQualitySelected(ImageQuality.MEDIUM)
            }
            highQualityBtn.setOnClickListener {
                onImageQualitySelectedListener?.onImageQualitySelected(ImageQuality.HIGH)
            }
            fullQualityBtn.setOnClickListener {
                onImageQualitySelectedListener?.onImageQualitySelected(ImageQuality.FULL)
            }
        }
    }

    override fun getTitle() = getString(R.string.image_quality)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement IOnImageQualitySelected; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        onImageQualitySelectedListener = context as IOnImageQualitySelected
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference, so the detached host is no longer held or called.
        onImageQualitySelectedListener = null
    }

    override fun getGemiusScreenID(): String = "image_quality_selection"
}
