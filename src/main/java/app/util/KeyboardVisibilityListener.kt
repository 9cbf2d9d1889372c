package app.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the activity's window for the soft keyboard: after each layout it compares the visible
 * window height with the root view's height and reports a change when more than a quarter of the
 * screen is covered or uncovered. Register it with KeyboardUtils.registerListener(view, this).
 * Subclasses override either callback; both are told.
 */
abstract class KeyboardVisibilityListener(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private var visible = false

    override fun onGlobalLayout() {
        val root = activity.window?.decorView ?: return
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val height = root.rootView.height
        if (height <= 0) return
        val nowVisible = height - frame.bottom > height / 4
        if (nowVisible != visible) {
            visible = nowVisible
            onVisibilityChanged(nowVisible)
            onKeyboardVisibilityChanged(nowVisible)
        }
    }

    open fun onVisibilityChanged(visible: Boolean) {}

    open fun onKeyboardVisibilityChanged(visible: Boolean) {}
}
