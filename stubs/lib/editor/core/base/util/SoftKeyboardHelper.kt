// Stand-in for lib.editor.core.base.util.SoftKeyboardHelper of the maker's editor base library (no
// registry serves it): watches a root view's visible frame and tells listeners when the soft
// keyboard opens (the frame shrinks by more than a quarter of the root's height) or closes.
package lib.editor.core.base.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyboardHelper(private val rootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    private val listeners = ArrayList<Listener>()
    private var opened = false

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun addCallback(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeCallback(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val total = rootView.rootView.height
        if (total <= 0) return
        val keyboardHeight = total - visible.bottom
        if (!opened && keyboardHeight > total / 4) {
            opened = true
            ArrayList(listeners).forEach { it.onSoftKeyboardOpened(keyboardHeight) }
        } else if (opened && keyboardHeight <= total / 4) {
            opened = false
            ArrayList(listeners).forEach { it.onSoftKeyboardClosed() }
        }
    }
}
