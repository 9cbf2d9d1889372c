/*
 * Hides the given view (GONE) when the animation it listens to ends, so a one-shot like animation
 * leaves nothing on screen.
 */
package com.ai.fly.video.preview

import android.view.View
import android.view.animation.Animation

/**
 * 喜欢动画播放完毕隐藏View
 */
class AnimationEndHider internal constructor(private val mView: View) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        mView.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}

}
