/*
 * Appends text that behaves like a link. A ClickableSpan covering exactly the appended range runs
 * the given action when clicked, and draws the text in R.color.black with no underline.
 */
package com.valdelix.economiaemail.extensions

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.valdelix.economiaemail.EmailApp
import com.valdelix.economiaemail.R

fun SpannableStringBuilder.append(text: CharSequence, clickAction: (() -> Unit)) {
    // start is the length before appending. For example, "Hi " (length 3) plus "link" gives a span
    // from 3 to 7.
    val start = length
    append(text)
    // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins it, while text inserted at
    // its end stays outside it.
    setSpan(clickableSpan(clickAction),
            start,
            start + text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}

private fun clickableSpan(action: () -> Unit) = object : ClickableSpan() {
    override fun onClick(view: View) {
        action.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the link colour and an underline; both are then overridden below, with the
        // colour read through the application context.
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(EmailApp.instance.applicationContext, R.color.black)
    }
}
