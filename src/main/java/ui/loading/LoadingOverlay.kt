/*
 * Adapts CommonLoadingView to the LoadingView interface for one activity: init attaches the view
 * to that activity, and show and hide pass straight through.
 */
package ui.loading

import android.app.Activity
import app.base.ui.LoadingView
import com.ai.fly.base.widget.CommonLoadingView

class LoadingOverlay(private val activity: Activity) : LoadingView {

    private val loadingView = CommonLoadingView(activity)

    override fun hide() {
        loadingView.hide()
    }

    override fun init() {
        loadingView.attachToParent(activity)
    }

    override fun show() {
        loadingView.show()
    }
}
