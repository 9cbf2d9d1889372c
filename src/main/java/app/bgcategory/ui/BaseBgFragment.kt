/*
 * Base fragment that turns lifecycle and hidden changes into visible and invisible callbacks, and
 * runs a one-time lazy init. onCreate stores the saved state, and the first onStart hands it to
 * onLazyInit. onResume and onPause check the userVisible flag before calling setUserVisible, so
 * the same state isn't reported twice in a row. onHiddenChanged reports every change, but only
 * while the fragment is resumed.
 */
package app.bgcategory.ui

import android.os.Bundle
import app.base.ui.LoadingView
import ui.loading.LoadingOverlay
import com.ai.fly.common.permission.PermissionBaseFragment

/**
 * base fragment for fragment that display in viewpager.
 * this fragment is  lazy create flexible,not for general fragments.
 */
abstract class BaseBgFragment :PermissionBaseFragment(){
    var savedState: Bundle? = null
    /**
     * Cleared on the first onStart, so onLazyInit runs once per fragment instance, after onCreate
     * has filled savedState.
     */
    private var firstStart = true
    private var userVisible = false

    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(getActivity()!!)
    }


    protected open fun onVisible() {

    }

    protected open fun onLazyInit(savedInstanceState: Bundle?) {

    }


    protected open fun onInvisible() {

    }

    fun setUserVisible(userVisible: Boolean) {
        this.userVisible = userVisible
        if (userVisible) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Acts only while resumed; a show before resume is left to onResume, which skips hidden
        // fragments.
        if (isResumed) {
            setUserVisible(!hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisible && !isHidden) {
            setUserVisible(userVisible = false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (!userVisible && !isHidden) {
            setUserVisible(userVisible = true)
        }
    }

    override fun onStart() {
        super.onStart()
        if (firstStart) {
            firstStart = false
            onLazyInit(savedState)
        }
    }
}
