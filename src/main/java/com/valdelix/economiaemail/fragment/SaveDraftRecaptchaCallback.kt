package com.valdelix.economiaemail.fragment

/**
 * Calls [fragment]'s save function with the given [autoSave] parameter and the recaptcha token.
 */
internal class SaveDraftRecaptchaCallback(
  private val fragment: NewMessageFragment,
  private val autoSave: Boolean
): (String) -> Unit {
  override fun invoke(token: String) {
    // Every token is sent with the autoSave flag fixed at construction.
    fragment.saveDraft(autoSave, token)
  }
}
