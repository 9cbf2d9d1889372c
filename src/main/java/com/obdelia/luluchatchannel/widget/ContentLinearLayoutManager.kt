/*
 * Extends LinearLayoutManager so that exceptions thrown during layout or prefetch are caught and
 * logged instead of crashing. It can also skip restoring saved state, and it shortens long smooth
 * scrolls. A smooth scroll's time comes from its distance at a fixed time per pixel. If that time
 * exceeds baseScrollTime while the list is already more than positionThreshold items down,
 * fastScrollTime is used instead, so long jumps finish almost at once.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.ceil

class ContentLinearLayoutManager : LinearLayoutManager {
    private val baseScrollTime: Int
    private val fastScrollTime: Int
    private val positionThreshold: Int
    /**
     * Milliseconds to scroll one pixel, from a fixed time per inch divided by screen density.
     */
    private var millisPerPixel: Float
    private var stateRestoreDisabled = false

    constructor(context: Context) : super(context) {
        baseScrollTime = 200
        fastScrollTime = 10
        positionThreshold = 10

        val r = context.resources
        // For example, at 480 dpi this is 25 / 480, about 0.052 ms per pixel.
        millisPerPixel = MILLISECONDS_PER_INCH / r.displayMetrics.densityDpi

    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        baseScrollTime = 200
        fastScrollTime = 10
        positionThreshold = 10

        val r = context.resources
        millisPerPixel = MILLISECONDS_PER_INCH / r.displayMetrics.densityDpi
    }

    override fun collectAdjacentPrefetchPositions(
        dx: Int,
        dy: Int,
        state: RecyclerView.State?,
        layoutPrefetchRegistry: RecyclerView.LayoutManager.LayoutPrefetchRegistry?
    ) {
        try {
            // On failure the prefetch for this frame is skipped and only a warning, without the
            // exception, is logged.
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry)
        } catch (e: Exception) {
            Log.w("LinearLayoutManager", "collectAdjacentPrefetchPositionsre")
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // The exception is logged with its trace, and the children stay as the failed pass
            // left them.
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Log.e("LinearLayoutManager", "onLayoutChildren", e)
        }
    }


    /**
     * stateRestoreDisabled 为 true 时不恢复 state
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (!stateRestoreDisabled) {
            super.onRestoreInstanceState(state)
        }
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        val linearSmoothScroller: LinearSmoothScroller =
            object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateTimeForScrolling(dx: Int): Int {
                    // Example: dx of 5000 px at 480 dpi gives ceil(260.4) = 261 ms, which is above
                    // 200. If the first visible item is 15, past the threshold of 10, 10 ms is
                    // returned; otherwise 261 ms is.
                    val proposedTime =
                        ceil(abs(dx).toDouble() * this@ContentLinearLayoutManager.millisPerPixel).toInt()
                    return if (proposedTime > baseScrollTime && this@ContentLinearLayoutManager.findFirstVisibleItemPosition() > positionThreshold) {
                        fastScrollTime
                    } else {
                        proposedTime
                    }
                }
            }
        // The target must be set before startSmoothScroll, which hands the scroller to the
        // RecyclerView.
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }


    companion object {
        private const val MILLISECONDS_PER_INCH = 25f
    }
}
