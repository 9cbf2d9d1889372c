package com.ai.material.pro.ui.adjust.widget

import android.view.MotionEvent
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Touch geometry used by the layers: distances, slopes and angles (in degrees).
 */
object MotionUtils {

    fun calcDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    /** Distance between the first two pointers; 0 with fewer than two. */
    fun calcDistance(event: MotionEvent): Float {
        if (event.pointerCount < 2) return 0f
        return calcDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
    }

    /** Slope of the line through the first two pointers; a vertical line gives Float.MAX_VALUE. */
    fun calcK(event: MotionEvent): Float {
        if (event.pointerCount < 2) return 0f
        val dx = event.getX(1) - event.getX(0)
        val dy = event.getY(1) - event.getY(0)
        return if (dx == 0f) Float.MAX_VALUE else dy / dx
    }

    /** Angle in degrees turned from a line of slope k1 to a line of slope k2, within (-90, 90]. */
    fun calcAngle(k1: Float, k2: Float): Float {
        var delta = Math.toDegrees(atan(k2.toDouble()) - atan(k1.toDouble())).toFloat()
        if (delta > 90f) delta -= 180f
        if (delta <= -90f) delta += 180f
        return delta
    }

    /**
     * Angle in degrees swept around the centre (cx, cy) going from (x1, y1) to (x2, y2), within
     * (-180, 180]; positive is clockwise on screen.
     */
    fun calcAngle(cx: Float, cy: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val a1 = atan2((y1 - cy).toDouble(), (x1 - cx).toDouble())
        val a2 = atan2((y2 - cy).toDouble(), (x2 - cx).toDouble())
        var delta = Math.toDegrees(a2 - a1).toFloat()
        if (delta > 180f) delta -= 360f
        if (delta <= -180f) delta += 360f
        return delta
    }
}
