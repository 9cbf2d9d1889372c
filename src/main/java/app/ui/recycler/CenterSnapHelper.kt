/*
 * Snaps a RecyclerView so that an item's middle lines up with the container's middle, and records
 * whether a fling settled on a position other than one the caller set. SnapHelper calls
 * findSnapView when scrolling stops and findTargetSnapPosition on a fling.
 * calculateDistanceToFinalSnap gives the pixel offset, and the scroller from createScroller plays
 * it out. The two OrientationHelper fields are built on first use and then reused. recyclerView
 * must be assigned before any fling snap, because the scroller reads its context and layout
 * manager through non-null assertions.
 */
package app.ui.recycler

import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CenterSnapHelper : SnapHelper() {
    /**
     * True once findTargetSnapPosition has returned a position other than targetPosition. Only
     * setTargetPosition clears it, so flinging back to the original position leaves it true.
     */
    fun isPositionChanged() = positionChanged
    private var positionChanged = false
    private var targetPosition = 0
    /**
     * Example: after setTargetPosition(3), a fling that resolves to 4 makes isPositionChanged()
     * true.
     */
    fun setTargetPosition(position: Int) {
        targetPosition = position
        positionChanged = false
    }

    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    // Only stored here; the scroller needs its context and layout manager.
    var recyclerView: RecyclerView? = null

    /**
     * Returns null when the layout manager cannot give scroll vectors, so no snap scroller is made
     * for it.
     */
    override fun createScroller(layoutManager: RecyclerView.LayoutManager): LinearSmoothScroller? {

        return if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) null
        else object : LinearSmoothScroller(recyclerView!!.context) {

            override fun onTargetFound(
                targetView: View, state: RecyclerView.State, action: Action
            ) {
                val snapDistance = calculateDistanceToFinalSnap(
                    recyclerView!!.layoutManager!!, targetView
                )
                val dx = snapDistance!![0]
                val dy = snapDistance[1]

                // Times the longer axis; for example, dx = 300 and dy = 0 times 300 pixels, and a
                // zero time leaves the action unchanged.
                val time = calculateTimeForDeceleration(max(abs(dx), abs(dy)))
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator)
                }
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Milliseconds per pixel that make one inch take 100 ms; at 480 dpi that is about
                // 0.21 ms per pixel.
                return 100f / displayMetrics.densityDpi
            }

            override fun calculateTimeForScrolling(dx: Int): Int {
                // Caps every scroll at 100 ms so that long snaps stay quick.
                return min(100, super.calculateTimeForScrolling(dx))
            }
        }
    }

    /**
     * An axis that cannot scroll gets 0. A positive value means the child's middle is past the
     * container's middle, so scrolling forward by that amount centers it.
     */
    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager, targetView: View
    ): IntArray? {
        val out = IntArray(2)
        out[0] =
            if (layoutManager.canScrollHorizontally()) distanceToCenter(
                layoutManager, targetView, getHorizontalHelper(layoutManager)
            )
            else 0
        out[1] =
            if (layoutManager.canScrollVertically()) distanceToCenter(
                layoutManager, targetView, getVerticalHelper(layoutManager)
            )
            else 0
        return out
    }

    /**
     * Vertical is checked first, so a manager that scrolls both ways is centered only vertically.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager.canScrollVertically()) findCenterView(
            layoutManager, getVerticalHelper(layoutManager)
        )
        else if (layoutManager.canScrollHorizontally()) findCenterView(
            layoutManager, getHorizontalHelper(layoutManager)
        )
        else null
    }

    /**
     * Takes the child with the smallest start edge and steps one item along a forward fling.
     * Example: with the start-most child at 5 and a positive velocity, a normal layout gives 6 and
     * a reversed one gives 4, while zero or negative velocity keeps 5. Results stay between 0 and
     * itemCount - 1.
     */
    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int
    ): Int {

        val itemCount = layoutManager.itemCount
        if (itemCount == 0) return RecyclerView.NO_POSITION

        var centerView: View? = null
        if (layoutManager.canScrollVertically()) centerView =
            findStartView(
                layoutManager, getVerticalHelper(layoutManager)
            )
        else if (layoutManager.canScrollHorizontally())
            centerView = findStartView(
                layoutManager, getHorizontalHelper(layoutManager)
            )
        if (centerView == null) return RecyclerView.NO_POSITION

        var position = layoutManager.getPosition(centerView)
        if (position == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION

        // Horizontal velocity is used whenever horizontal scrolling is possible, although the
        // start view above prefers vertical.
        val forwardDirection =
            if (layoutManager.canScrollHorizontally()) velocityX > 0 else velocityY > 0
        // A negative component in the vector toward position itemCount means later items lie
        // toward the start, which marks a reversed layout.
        val reverseLayout =
            layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider && ((layoutManager.computeScrollVectorForPosition(
                itemCount
            )?.let { it.x < 0 || it.y < 0 }) ?: false)
        if (reverseLayout) {
            if (forwardDirection && position > 0) position--
        } else {
            if (forwardDirection && position < itemCount - 1) position++
        }
        if (!positionChanged) positionChanged = position != targetPosition
        return position
    }

    private fun distanceToCenter(
        layoutManager: RecyclerView.LayoutManager, view: View, helper: OrientationHelper
    ): Int {
        // Example: a start of 100 and a size of 200 give a middle of 200. With padding start 0 and
        // totalSpace 1080 the center is 540, so the result is -340.
        val childMiddle = helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view) / 2
        // Without clipToPadding, the center is half of helper.end rather than the middle of the
        // padded area.
        val containerCenter = if (layoutManager.clipToPadding) helper.startAfterPadding + helper.totalSpace / 2
            else helper.end / 2
        return childMiddle - containerCenter
    }

    private fun findCenterView(
        layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper
    ): View? {

        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        var closestChild: View? = null
        // Uses the same center rule as distanceToCenter, so the chosen child is the one the snap
        // distance is then measured for.
        val center = (if (layoutManager.clipToPadding) helper.startAfterPadding + helper.totalSpace / 2
           else helper.end / 2)
        var mini = Int.MAX_VALUE

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2
            val distance = abs(childCenter - center)
            // The strict comparison keeps the earliest child on a tie; findStartView below does
            // the same.
            if (distance < mini) {
                mini = distance
                closestChild = child
            }
        }

        return closestChild
    }

    private fun findStartView(
        layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper
    ): View? {

        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        var closestChild: View? = null
        var startest = Int.MAX_VALUE

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childStart = helper.getDecoratedStart(child)
            if (childStart < startest) {
                startest = childStart
                closestChild = child
            }
        }

        return closestChild
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return verticalHelper!!
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return horizontalHelper!!
    }

    companion object
}
