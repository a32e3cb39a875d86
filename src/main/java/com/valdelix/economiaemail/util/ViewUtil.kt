/*
 * Helpers for hiding and showing the soft keyboard, showing styled Snackbars and converting dp or
 * sp values to pixels, all in a stateless companion object. Each Snackbar helper does nothing, or
 * returns null, when given a null view. Each one draws white text that can wrap up to 10 lines on
 * the error background drawable. Only the indefinite and auth-failed variants return the Snackbar,
 * so only their callers can dismiss it later.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.valdelix.economiaemail.R

class ViewUtil {
    companion object {
        /**
         * Looks up the focused view inside the given view's subtree, which may be the view itself.
         * Nothing happens if no view has focus. The keyboard is hidden using that focused view's
         * window token, and its focus is then cleared.
         */
        fun hideSoftKeyboard(view: View?) {
            view?.findFocus()?.let { currentFocusedView ->
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
                currentFocusedView.clearFocus()
            }
        }

        /**
         * Does not request focus itself, so the caller must focus the view first, as
         * toggleEditText does.
         */
        fun showSoftKeyboard(view: View?) {
            view?.let {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, 0)
            }
        }

        /**
         * Centering uses textAlignment on API 23 (M) and above and horizontal gravity on older
         * versions. The two color and background arguments are resource ids, not resolved values.
         */
        fun showSnackBar(view: View?, text: String, snackBarColor: Int = R.color.colorAccent, snackBarBackground: Int = R.drawable.snackbar_error_background,
                         centered: Boolean = false) {
            if (view != null) {
                val snack = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
                snack.view.setBackgroundColor(ContextCompat.getColor(view.context, snackBarColor))
                snack.view.setBackgroundResource(snackBarBackground)
                val textView = snack.view.findViewById<View>(R.id.snackbar_text) as TextView
                textView.setTextColor(Color.WHITE)
                textView.maxLines = 10
                if (centered) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                    } else {
                        textView.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }

                snack.show()
            }
        }

        /**
         * Same styling as the String overload, but the text comes from a string resource and it
         * has no centering option.
         */
        fun showSnackBar(view: View?, resID: Int, snackBarColor: Int = R.color.colorAccent, snackBarBackground: Int = R.drawable.snackbar_error_background) {
            if (view != null) {
                val snack = Snackbar.make(view, resID, Snackbar.LENGTH_LONG)
                snack.view.setBackgroundColor(ContextCompat.getColor(view.context, snackBarColor))
                snack.view.setBackgroundResource(snackBarBackground)
                val textView = snack.view.findViewById<View>(R.id.snackbar_text) as TextView
                textView.setTextColor(Color.WHITE)
                textView.maxLines = 10

                snack.show()
            }
        }

        /**
         * Stays on screen until the user taps the dismiss action or the caller dismisses the
         * returned Snackbar. Returns null for a null view.
         */
        fun showIndefiniteSnackBar(view: View?, text: String): Snackbar? {
            return if (view != null) {
                val snack = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
                snack.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorAccent))
                snack.view.setBackgroundResource(R.drawable.snackbar_error_background)
                val textView = snack.view.findViewById<View>(R.id.snackbar_text) as TextView
                textView.setTextColor(Color.WHITE)
                textView.maxLines = 10
                snack.setAction(view.resources.getString(R.string.dismiss_snack_bar)){
                    snack.dismiss()
                }
                snack.setActionTextColor(Color.WHITE)
                snack.show()
                return snack
            }else{
                null
            }
        }

        /**
         * Styled like showSnackBar's defaults and shown for LENGTH_LONG, but returns the instance
         * so the caller can dismiss it early.
         */
        fun showAuthFailedSnackBar(view: View?, text: String): Snackbar? {
            if (view == null) return null
            val snack = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
            snack.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorAccent))
            snack.view.setBackgroundResource(R.drawable.snackbar_error_background)
            val textView = snack.view.findViewById<View>(R.id.snackbar_text) as TextView
            textView.setTextColor(Color.WHITE)
            textView.maxLines = 10
            snack.show()
            return snack
        }

        /**
         * Multiplies by the display density. For example, 16dp at density 2.0 gives 32.0 px.
         */
        fun convertDpToPixel(dip: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics)
        }

        /**
         * The result is truncated by toInt, not rounded. For example, if one sp maps to 1.3 px,
         * 15sp gives 19.5 and returns 19.
         */
        fun convertSpToPx(sp: Float, context: Context): Int {
            val metrics = context.resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics).toInt()
        }
    }
}
