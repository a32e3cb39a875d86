package com.valdelix.economiaemail.fragment

import android.view.View

import com.valdelix.economiaemail.databinding.FragmentNewMessageBinding

/**
 * Binds the new message fragment view to its [FragmentNewMessageBinding].
 */
internal class BindFragmentNewMessage : (View) -> FragmentNewMessageBinding {
  /**
   * Binds an already inflated view and inflates nothing; throws if expected child views are
   * missing.
   */
  override fun invoke(view: View): FragmentNewMessageBinding {
    return FragmentNewMessageBinding.bind(view)
  }
}
