/*
 * Draws one bitmap through a matrix built from the layer's position, imageScale and imageRotation,
 * and maps touches back through the same matrix. Drawing, hit tests and the corner controls each
 * rebuild the matrix first, so they all read the current fields. onDrag keeps a small gesture
 * state: ACTION_DOWN picks remove, copy, zoom or move from where the finger lands, ACTION_MOVE
 * applies the chosen change, and up or cancel ends it. Removing and adding layers is left to the
 * listener.
 */
package app.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * A movable bitmap layer: drawn centred on (translateX, translateY), scaled by imageScale and rotated
 * by imageRotation degrees. When selected it shows a frame with three corner controls: top-left
 * deletes, top-right duplicates, bottom-right scales and rotates; a drag elsewhere moves it.
 */
open class ImageLayer(context: Context) : Layer(context) {
    var imageScale = 1f
    var imageRotation = 0f
    var imageAlpha = 255

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = baseScale
    }
    private val controlPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val drawMatrix = Matrix()
    private val inverse = Matrix()
    private val pts = FloatArray(8)
    /**
     * This is a getter, so it follows baseScale. With baseScale 2 the controls have a radius of 24
     * px, and hitControl accepts touches within 36 px.
     */
    private val controlRadius get() = 12 * baseScale

    /**
     * mode is set on ACTION_DOWN and read on ACTION_MOVE. The start* fields keep the gesture's
     * starting values, so zooming is computed from the start rather than accumulated.
     */
    private var mode = MODE_NONE
    private var lastX = 0f
    private var lastY = 0f
    private var startDist = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f

    /** Maps bitmap pixels to view coordinates. */
    fun updateMatrix(): Matrix {
        // The steps apply in order: centre the layer on the origin, scale, rotate about the
        // origin, then move to (translateX, translateY). For example, with width 200, height 100,
        // scale 2, no rotation and translate (500, 400), pixel (0, 0) goes to (-100, -50), then
        // (-200, -100), then (300, 300).
        drawMatrix.reset()
        drawMatrix.postTranslate(-width / 2f, -height / 2f)
        drawMatrix.postScale(imageScale, imageScale)
        drawMatrix.postRotate(imageRotation)
        drawMatrix.postTranslate(translateX, translateY)
        return drawMatrix
    }

    /** Corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private fun corners(): FloatArray {
        val w = width.toFloat()
        val h = height.toFloat()
        pts[0] = 0f; pts[1] = 0f; pts[2] = w; pts[3] = 0f; pts[4] = w; pts[5] = h; pts[6] = 0f; pts[7] = h
        updateMatrix().mapPoints(pts)
        return pts
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        paint.alpha = imageAlpha
        canvas.drawBitmap(bmp, updateMatrix(), paint)
        if (isSelected) {
            val c = corners()
            for (i in 0 until 4) {
                val j = (i + 1) % 4
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], framePaint)
            }
            canvas.drawCircle(c[0], c[1], controlRadius, controlPaint)
            canvas.drawCircle(c[2], c[3], controlRadius, controlPaint)
            canvas.drawCircle(c[4], c[5], controlRadius, controlPaint)
        }
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        if (bitmap == null) return false
        // An imageScale of 0 makes the matrix singular, so no point hits.
        if (!updateMatrix().invert(inverse)) return false
        val p = floatArrayOf(x, y)
        inverse.mapPoints(p)
        return p[0] >= 0 && p[1] >= 0 && p[0] <= width && p[1] <= height
    }

    /** Which corner control (1 delete, 2 copy, 3 scale/rotate) is under the point, 0 if none. */
    private fun hitControl(x: Float, y: Float): Int {
        if (!isSelected) return 0
        val c = corners()
        for (i in 0 until 3) {
            // The hit zone is 1.5 times the drawn radius. Corners are checked top-left, top-right,
            // bottom-right, and the first match wins when zones overlap on a small image.
            if (hypot(x - c[i * 2], y - c[i * 2 + 1]) <= controlRadius * 1.5f) return i + 1
        }
        return 0
    }

    /** Accepts a touch on the image or, when selected, on one of its controls. */
    override fun onTouch(event: MotionEvent): Boolean =
        hitControl(event.x, event.y) != 0 || containsPoint(event.x, event.y)

    override fun onDrag(event: MotionEvent, dx: Float, dy: Float) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // dx and dy are used as the touch position, not as deltas. They are stored here,
                // and moves subtract them.
                lastX = dx
                lastY = dy
                mode = when (hitControl(dx, dy)) {
                    // Remove and copy act at once on the down event and leave the mode at
                    // MODE_NONE, so the moves of that gesture change nothing.
                    1 -> { listener?.onLayerRemoved(this); MODE_NONE }
                    2 -> { listener?.onLayerAdded(this); MODE_NONE }
                    3 -> {
                        // The distance and angle from the layer centre to the finger are recorded
                        // here, together with the scale and rotation at that moment.
                        startDist = hypot(dx - translateX, dy - translateY)
                        startAngle = Math.toDegrees(atan2((dy - translateY).toDouble(), (dx - translateX).toDouble())).toFloat()
                        startScale = imageScale
                        startRotation = imageRotation
                        MODE_ZOOM
                    }
                    else -> MODE_MOVE
                }
            }
            MotionEvent.ACTION_MOVE -> when (mode) {
                MODE_MOVE -> {
                    translateX += dx - lastX
                    translateY += dy - lastY
                    lastX = dx
                    lastY = dy
                }
                // When startDist is 0 (the touch began exactly on the centre) the division is
                // skipped. For example, a start at 100 px and 0° with scale 1 and rotation 0,
                // followed by a finger at 150 px and 90°, gives imageScale 1.5 and imageRotation
                // 90.
                MODE_ZOOM -> if (startDist > 0f) {
                    imageScale = startScale * hypot(dx - translateX, dy - translateY) / startDist
                    val angle = Math.toDegrees(atan2((dy - translateY).toDouble(), (dx - translateX).toDouble())).toFloat()
                    imageRotation = startRotation + angle - startAngle
                }
            }
            // A second finger lifting also ends the gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> mode = MODE_NONE
        }
    }

    override fun copy(): ImageLayer {
        val layer = ImageLayer(context)
        // The bitmap reference is shared, not copied. The copy is offset by 5 × baseScale on each
        // axis (15 px at baseScale 3) so it shows beside the original.
        layer.bitmap = bitmap
        layer.imageScale = imageScale
        layer.imageRotation = imageRotation
        layer.imageAlpha = imageAlpha
        layer.translateX = translateX + baseScale * 5.0f
        layer.translateY = translateY + baseScale * 5.0f
        layer.listener = listener
        return layer
    }

    companion object {
        private const val MODE_NONE = 0
        private const val MODE_MOVE = 1
        private const val MODE_ZOOM = 2
    }
}
