package com.ai.fly.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A layout that watches taps on its content: a single tap, a double tap (the "like" gesture) and a
 * long press go to the [LikeClickListener]; the children still get their touches.
 */
open class LikeGestureMonitorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Receives the gestures; onLongPress returns whether it used the press. */
    interface LikeClickListener {
        fun onSingleClick()
        fun onDoubleClick()
        fun onLongPress(): Boolean
    }

    private var listener: LikeClickListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleClick()
            return listener != null
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleClick()
            return listener != null
        }

        override fun onLongPress(e: MotionEvent) {
            listener?.onLongPress()
        }
    })

    fun setLickClickListener(listener: LikeClickListener?) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (listener != null) detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    /** The like heart's pop: a slight overshoot that settles at 1. */
    object AnimHelper {
        @JvmStatic
        fun interpolate(input: Float): Float {
            val t = input - 1f
            return t * t * (3f * t + 2f) + 1f
        }
    }
}
