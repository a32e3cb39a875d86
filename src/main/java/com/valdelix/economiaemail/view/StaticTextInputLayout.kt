package com.valdelix.economiaemail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.valdelix.economiaemail.databinding.EmailAddEdditetxtBinding

/**
 * The e-mail address input: the name field and, beside it, the domain extension, inflated from
 * email_add_edditetxt. Callers reach both through binding.
 */
class StaticTextInputLayout : FrameLayout {
    lateinit var binding: EmailAddEdditetxtBinding

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context) {
        init(context)
    }

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        binding = EmailAddEdditetxtBinding.inflate(LayoutInflater.from(context), this, true)
    }
}
