package com.valdelix.economiaemail.fragment

/**
 * Performs sending email using recaptcha token.
 *
 * [fragment] is the parent of this [SendEmailRecaptchaCallback]. Obtains token and passes it to the email
 * sending function.
 */
internal class SendEmailRecaptchaCallback(
  private val fragment: NewMessageFragment
): (String) -> Unit {
  override fun invoke(token: String) {
    // Passes the token on unchanged; this callback does no checking of its own.
    fragment.sendEmail(token)
  }
}
