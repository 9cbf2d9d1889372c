/*
 * Shows a focus-frame image that fades in, pulses in scale and then hides itself, once per call to
 * startFocusAnimation. The AnimatorSet is built on the first call and kept in animatorSet, so
 * later calls reuse its animators and listener, and each call restarts the run from the beginning.
 * In this class only the set's listener changes visibility: visible when a run starts, GONE when
 * it ends or is cancelled.
 */
package com.yy.bi.videoeditor.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.yy.bi.videoeditor.R

class CameraFocusAnimatorView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr) {

    private var animatorSet: AnimatorSet? = null

    init {
        initView(context, attributeSet)
    }

    fun initView(context: Context, attributeSet: AttributeSet?) {
        setImageResource(R.drawable.video_editor_ic_focus)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    fun startFocusAnimation() {
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            // Fades in over 200 ms. Both scale animators are chained to start after this one and
            // run together, so a full run takes 1400 ms.
            val alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).apply {
                duration = 200
            }
            // The five keyframes are spaced evenly over 1200 ms, 300 ms per step, so the pulse
            // ends at 0.95 rather than at 1.
            val scaleXAnimatorSet = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 1.1f, 0.95f, 1f, 0.95f).apply {
                duration = 1200
            }
            val scaleYAnimatorSet = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 1.1f, 0.95f, 1f, 0.95f).apply {
                duration = 1200
            }
            (animatorSet as AnimatorSet).play(alphaAnimator).before(scaleXAnimatorSet).before(scaleYAnimatorSet)
            (animatorSet as AnimatorSet).addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            })
        }
        // If a run is in progress, cancel fires the cancel and end callbacks, which hide the view.
        // start then fires onAnimationStart, which shows it again.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }
}
