/*
 * Fragment base that turns lifecycle callbacks into two kinds of hooks. The first is a one-time
 * onFirstStart that receives the Bundle saved in onCreate. The second is onVisible/onInvisible,
 * driven by resume, pause and hide changes. The userVisible flag records the last dispatched
 * state, so resume and pause fire a hook only when the state actually flips, and hidden fragments
 * are skipped.
 */
package app.video

import android.os.Bundle
import app.base.ui.LoadingView
import ui.loading.LoadingOverlay
import com.ai.fly.common.permission.PermissionBaseFragment

abstract class BaseVideoFragment : PermissionBaseFragment() {

    private var savedState: Bundle? = null

    /**
     * Last value passed to dispatchVisibility; keeps onResume and onPause from repeating the same
     * hook.
     */
    private var userVisible = false

    /**
     * 是否尚未回调 onFirstStart
     */
    private var pendingLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
    }

    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(getActivity()!!)
    }

    override fun onResume() {
        super.onResume()
        if (!userVisible && !isHidden) {
            dispatchVisibility(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisible && !isHidden) {
            dispatchVisibility(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hide change on a fragment that is not resumed is ignored; onResume reports visibility
        // later.
        if (isResumed) {
            dispatchVisibility(!hidden)
        }
    }

    override fun onStart() {
        super.onStart()
        if (pendingLoad) {
            pendingLoad = false
            onFirstStart(savedState)
        }
    }

    open fun onFirstStart(savedInstanceState: Bundle?) {}

    open fun onVisible() {}

    open fun onInvisible() {}

    fun dispatchVisibility(visible: Boolean) {
        userVisible = visible
        if (visible) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
