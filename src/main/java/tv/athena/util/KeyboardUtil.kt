/*
 * Focuses the view, then asks for the soft keyboard with the implicit flag; without an input
 * method manager, nothing happens.
 */
package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows the soft keyboard for a view.
 */
object KeyboardUtil {

    @JvmStatic
    fun showIme(activity: Activity, view: View) {
        // Focus comes first because the input method serves only the focused view.
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
