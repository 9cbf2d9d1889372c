package com.ai.fly.biz.main

import android.view.View
import com.dralavo.widget.MainTabItemLayout
import com.opensource.svgaplayer.SVGAImageView

/**
 * The status-video tip shown above the "tab_me" tab of the main screen: an SVGA animation that
 * is shown while the view model says there is something new, paused with the activity and
 * stopped when the tip is reset or the screen goes away.
 */
class StatusTipsManager(private val tipView: SVGAImageView?, private val tabView: MainTabItemLayout?) {

    private var showing = false

    /** Shows the tip (unless the status tab is already selected) and plays its animation. */
    fun showEntity() {
        val view = tipView ?: return
        if (tabView?.isSelected == true) {
            resetView()
            return
        }
        showing = true
        view.visibility = View.VISIBLE
        if (!view.isAnimating) {
            view.startAnimation()
        }
    }

    /** Hides the tip and stops its animation. */
    fun resetView() {
        showing = false
        tipView?.let {
            it.stopAnimation()
            it.visibility = View.GONE
        }
    }

    /** Restarts the animation of a tip that is still shown. */
    fun resume() {
        val view = tipView ?: return
        if (showing && !view.isAnimating) {
            view.startAnimation()
        }
    }

    fun pause() {
        tipView?.let {
            if (it.isAnimating) {
                it.pauseAnimation()
            }
        }
    }

    /** The screen goes away: the animation stops, the tip state is kept for nobody. */
    fun hide() {
        resetView()
    }
}
