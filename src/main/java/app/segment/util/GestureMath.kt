package app.segment.util

import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/** Geometry of touch gestures (distances in pixels, angles in degrees) for the layer transforms. */
object GestureMath {

    /** Distance between two points. */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    /** Distance between the first two pointers of the event. */
    fun pointerDistance(event: MotionEvent): Float =
        distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1))

    /** Direction of the line from the first to the second pointer, in degrees in (-180, 180]. */
    fun pointerSlope(event: MotionEvent): Float =
        Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()

    /** Turn from direction [from] to direction [to], taken the short way round: in (-180, 180]. */
    fun angleBetweenSlopes(from: Float, to: Float): Float {
        var d = (to - from) % 360f
        if (d > 180f) d -= 360f
        if (d <= -180f) d += 360f
        return d
    }

    /** Turn about the pivot (px, py) that carries the point (x1, y1) onto the direction of (x2, y2). */
    fun angleAtPoint(px: Float, py: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val a1 = Math.toDegrees(atan2((y1 - py).toDouble(), (x1 - px).toDouble())).toFloat()
        val a2 = Math.toDegrees(atan2((y2 - py).toDouble(), (x2 - px).toDouble())).toFloat()
        return angleBetweenSlopes(a1, a2)
    }
}
