/*
 * Each entry point takes nullable arguments and returns quietly on null. Each one gets
 * InputMethodManager through imm, from the activity or from the view's own context. Hiding needs a
 * window token, so the activity overloads pick a view first. Showing asks for focus first, because
 * the input method works on the focused view. The listener helpers only forward to the view's
 * ViewTreeObserver, and the alias names delegate to the same bodies.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard, and adds or removes global-layout listeners (such as
 * KeyboardVisibilityListener) on a view's tree.
 */
object KeyboardUtils {

    /**
     * The as? cast yields null instead of throwing when the service is missing or of another type,
     * and every caller then skips through ?.
     */
    private fun imm(context: Context): InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /** Hides the keyboard from the activity's focused view (or its window). */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available. It returns when the activity has no window either.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        imm(activity)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?, view: View?) {
        activity ?: return
        if (view == null) {
            hideKeyboard(activity)
            return
        }
        // Focus is taken off the given view before hiding, and the token comes from that view, not
        // from the activity's current focus.
        view.clearFocus()
        imm(activity)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity?, view: View?) {
        if (activity == null || view == null) return
        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus()
        imm(activity)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(activity: Activity?) = hideKeyboard(activity)

    @JvmStatic
    fun hideSoftInput(view: View?) {
        view ?: return
        imm(view.context)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showSoftInput(view: View?) {
        view ?: return
        view.requestFocus()
        imm(view.context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun registerListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        if (view == null || listener == null) return
        // Removal later goes to the view's current ViewTreeObserver, so unregister with the same
        // view and listener instance.
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun unregisterListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        if (view == null || listener == null) return
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun addListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) = registerListener(view, listener)

    @JvmStatic
    fun removeListener(view: View?, listener: ViewTreeObserver.OnGlobalLayoutListener?) = unregisterListener(view, listener)
}
