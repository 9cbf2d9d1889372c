/*
 * Animates an integer from a start value to an end value with strong deceleration and reports each
 * distinct value to a listener. configure stores the range, duration and listener, and start then
 * builds a fresh ValueAnimator from them, so configure must come first.
 */
package app.media.util

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.UiThread

class IntAnimator : ValueAnimator.AnimatorUpdateListener {
    private var startValue = 0
    private var endValue = 0
    private var duration = 0L
    private var listener: UpdateListener? = null
    private var animator: ValueAnimator? = null
    private var lastValue = -1

    fun cancelAnimator() {
        animator?.cancel()
    }

    fun configure(
        startValue: Int,
        endValue: Int,
        duration: Long, listener: UpdateListener
    ) {
        this.startValue = startValue
        this.endValue = endValue
        this.duration = duration
        this.listener = listener
    }

    @UiThread
    fun start() {
        // A start while the current animation is pending or running is ignored; after cancel or
        // completion a new animator is built.
        if (animator?.isStarted == true
            || animator?.isRunning == true
        ) {
            return
        }
        animator = ValueAnimator.ofInt(startValue, endValue).apply {
            duration = this@IntAnimator.duration
            interpolator = DecelerateInterpolator(3f)
            addUpdateListener(this@IntAnimator)
            start()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        if (animation != null) {
            val value = animation.animatedValue as Int
            // Repeated values are dropped, and lastValue is not reset between runs.
            if (value != lastValue) {
                listener?.onValue(value)
                lastValue = value
            }
        }
    }

    interface UpdateListener {
        fun onValue(value: Int)
    }

}
