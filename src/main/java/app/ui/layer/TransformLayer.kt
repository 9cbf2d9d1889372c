/*
 * Models a box of width×height times scale, centred on a pivot and rotated around it, plus a
 * content offset and an inner scale and rotation. Touch points are unrotated by turning them by
 * -rotation around the pivot, then tested against the bounds, the handles and a border band. A
 * down snapshots the transform and picks a touch part, and moves derive new values from that
 * snapshot. Part 0 drags the offset, or with two fingers pinches the inner scale and turns the
 * inner rotation; part 16 scales and rotates the box; part 8 moves pivot and offset together. An
 * up on the same handle dispatches an operation, which performOperation turns into a listener
 * call.
 */
package app.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import app.log.Logger2
import app.segment.util.GestureMath
import com.dralavo.velrenix.ui.editpanel.adjust.widget.OpBtnLayer
import kotlin.math.abs

// inner touch layer, not a drawable
open class TransformLayer(context: Context) : OpBtnLayer(context) {
    private var saveCount = 0

    /**
     * Anchor of the current gesture; moves apply the finger's delta from here to the start values
     * rather than stepping incrementally.
     */
    private var downX = 0f
    private var downY = 0f

    /**
     * From the pivot to the finger for one pointer, or between fingers for two. It is divided into
     * ratios, so zero skips scaling.
     */
    private var startDistance = 0f
    /**
     * Previous finger point, used for incremental rotation in part 16.
     */
    private var lastX = 0f
    private var lastY = 0f

    private var lastAngle = 0f
    private var currentAngle = 0f

    private var startPivotX = 0f
    private var startPivotY = 0f

    private var startScale = 0f
    private var startOffsetX = 0f
    private var startOffsetY = 0f
    private var startInnerScale = 0f
    private var startInnerRotation = 0f

    /**
     * Set on down to 0 when nothing was hit, 8 for the border band, or the code from
     * hitTestHandle. Moves act on 0, 8 and 16; other codes matter only at ACTION_UP.
     */
    private var touchPart = 0
    /**
     * Set whenever the layer is activated or gets a down, and cleared when hitTest misses. Handles
     * are only looked up on a down while it is true.
     */
    private var tapPending = false

    /**
     * Offset as a fraction of the bounds at down. For example, left 100, width 200 and offsetX 150
     * give 0.25, so after scaling to left 0 and width 400, offsetX becomes 100.
     */
    private var relativeX = 0f
    private var relativeY = 0f

    /**
     * Bounds are centred here in view coordinates, and rotation turns around it.
     */
    open var pivotX = 0f
    open var pivotY = 0f
    open var width = 0f
    open var height = 0f
    var scale = 1f
    var rotation = 0f
    var offsetX = 0f
    var offsetY = 0f

    var innerScale = 1f
    var innerRotation = 0f

    val tmpRect = RectF()
    private var active2 = false
    /**
     * Activating also arms tapPending; deactivating leaves it unchanged.
     */
    override var isActive: Boolean
        get() = active2
        set(value) {
            if (value) {
                tapPending = true
            }
            active2 = value
        }

    /**
     * When false, the border band is ignored by hitTest and parts 8 and 16 do nothing on move.
     */
    var enabled = true

    /**
     * Shared scratch matrices, reset before each use.
     */
    val inverseMatrix = Matrix()
    val rotateMatrix = Matrix()

    /**
     * Shrinking is allowed only while both scaled sides exceed three times getHalfSize; growing
     * always is. With half size 10 and width 100, scale 0.3 gives 30 and is refused, while 0.31 is
     * allowed.
     */
    private fun canScale(oldScale: Float, newScale: Float): Boolean {
        return if (newScale < oldScale) {
            width * newScale > 3f * getHalfSize() &&
                    height * newScale > 3f * getHalfSize()
        } else {
            true
        }
    }

    /**
     * Axis-aligned and unrotated. Pivot (200,300), size 100×50 and scale 2 give left 100, top 250,
     * right 300, bottom 350. The shared tmpRect is returned and overwritten on the next call.
     */
    override fun getLayerBounds(): RectF {
        tmpRect.set(0f, 0f, width * scale, height * scale)
        tmpRect.offsetTo(
            pivotX - width / 2f * scale,
            pivotY - height / 2f * scale
        )
        return tmpRect
    }

    fun getTouchPart(x: Float, y: Float): Int {
        inverseMatrix.reset()
        // Points are turned back by the rotation so hitTestHandle can test them against the
        // unrotated bounds.
        inverseMatrix.setRotate(-rotation, pivotX, pivotY)

        // Map the point into the layer's unrotated space
        val pt = floatArrayOf(x, y)
        inverseMatrix.mapPoints(pt, floatArrayOf(x, y))
        return hitTestHandle(pt[0], pt[1])
    }

    /**
     * A band of width b straddling the bounds edges: the bounds are grown by b/2, then shrunk by
     * b. With edges 100..300 and b = 20, the band spans 90..110 and 290..310. The inverse flag
     * says whether the point still needs unrotating.
     */
    fun isInBorderZone(x: Float, y: Float, inverse: Boolean): Boolean {
        var tx = x
        var ty = y
        if (inverse) {
            val pt = floatArrayOf(x, y)
            inverseMatrix.reset()
            inverseMatrix.setRotate(-rotation, pivotX, pivotY)
            inverseMatrix.mapPoints(pt)
            tx = pt[0]
            ty = pt[1]
        }
        // Copied because getLayerBounds returns the shared tmpRect, which inset would alter.
        val inner = RectF(getLayerBounds())
        val b = getHalfSize()
        inner.inset(-b / 2f, -b / 2f)
        if (inner.contains(tx, ty)) {
            inner.inset(b, b)
            if (!inner.contains(tx, ty)) {
                return true
            }
        }
        return false
    }

    /**
     * Tests in order: inside the bounds, on a handle, then in the border band if enabled. The
     * point is already unrotated, so isInBorderZone gets false.
     */
    override fun hitTest(event: MotionEvent): Boolean {
        inverseMatrix.reset()
        inverseMatrix.setRotate(-rotation, pivotX, pivotY)

        // Map the touch point into the layer's unrotated space
        val pt = floatArrayOf(event.x, event.y)
        inverseMatrix.mapPoints(pt, floatArrayOf(event.x, event.y))

        val re = getLayerBounds().contains(pt[0], pt[1])
        if (re) {
            return true
        }
        val handle = hitTestHandle(pt[0], pt[1])
        if (handle != 0) {
            return true
        }
        if (enabled && isInBorderZone(pt[0], pt[1], false)) {
            return true
        }
        tapPending = false
        return false
    }

    override fun onDraw(canvas: Canvas) {
        // The canvas is rotated around the pivot, so a frame drawn from the unrotated bounds
        // appears turned. restoreToCount undoes this before returning.
        saveCount = canvas.save()
        val px = pivotX
        val py = pivotY
        canvas.rotate(rotation, px, py)
        if (isActive) {
            super.drawFrame(canvas, getLayerBounds())
        }
        canvas.restoreToCount(saveCount)
    }


    override fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Snapshot of the transform that later moves measure against.
                startPivotX = pivotX
                startPivotY = pivotY

                startScale = scale
                startOffsetX = offsetX
                startOffsetY = offsetY
                startInnerScale = innerScale
                startInnerRotation = innerRotation

                downX = event.x
                downY = event.y
                lastX = downX
                lastY = downY
                val rect = getLayerBounds()
                // A zero-size box falls back to the centre fraction 0.5.
                if (abs(rect.width()) > 1e-5f) {
                    relativeX = (offsetX - rect.left) / rect.width()
                } else {
                    relativeX = 0.5f
                    Logger2.warn("DoubleLayer", "calc relativeX, but tmpRect.width() = 0")
                }
                if (abs(rect.height()) > 1e-5f) {
                    relativeY = (offsetY - rect.top) / rect.height()
                } else {
                    relativeY = 0.5f
                    Logger2.warn("DoubleLayer", "calc relativeY, but tmpRect.height() = 0")
                }
                startDistance = GestureMath.distance(pivotX, pivotY, event.x, event.y)
                // A handle is only looked up while tapPending is set. The border band is checked
                // only if no handle was hit, and it unrotates the point itself.
                touchPart = if (tapPending) getTouchPart(event.x, event.y) else 0
                if (touchPart == 0 && enabled && isInBorderZone(event.x, event.y, true)) {
                    touchPart = 8
                }
                tapPending = true
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger starts a pinch only if the down chose no part. downX/downY
                // become the finger midpoint, while startInnerScale keeps its value from the down.
                if (event.pointerCount == 2 && touchPart == 0) {
                    startDistance = GestureMath.pointerDistance(event)

                    startPivotX = pivotX
                    startPivotY = pivotY
                    startOffsetX = offsetX
                    startOffsetY = offsetY
                    downX = (event.getX(0) + event.getX(1)) / 2f
                    downY = (event.getY(0) + event.getY(1)) / 2f
                    lastAngle = GestureMath.pointerSlope(event)
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // The remaining finger becomes the new anchor, so the drag continues without a
                // jump. If the lifted pointer is index 1 the remaining one is 0, otherwise 1.
                if (event.pointerCount <= 2) {
                    val idx = if (event.actionIndex == 1) 0 else 1
                    startPivotX = pivotX
                    startPivotY = pivotY

                    startScale = scale
                    startOffsetX = offsetX
                    startOffsetY = offsetY
                    startInnerScale = innerScale

                    downX = event.getX(idx)
                    downY = event.getY(idx)
                    lastX = downX
                    lastY = downY
                    startDistance = GestureMath.distance(pivotX, pivotY, event.getX(idx), event.getY(idx))
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (touchPart) {
                    0 -> {
                        // no touch area
                        if (event.pointerCount <= 1) {
                            // single finger drag
                            offsetX = startOffsetX + (event.x - downX)
                            offsetY = startOffsetY + (event.y - downY)
                        } else {
                            // calculate center offset of the two pointers
                            offsetX =
                                startOffsetX + (event.getX(0) / 2f + event.getX(1) / 2f - downX)
                            offsetY =
                                startOffsetY + (event.getY(0) / 2f + event.getY(1) / 2f - downY)
                            if (startDistance != 0f) {
                                // Finger spacing growing from 100 to 150 with startInnerScale 1
                                // gives 1.5.
                                innerScale =
                                    GestureMath.pointerDistance(event) / startDistance * startInnerScale
                            } else {
                                Logger2.warn("DoubleLayer", "calc innerScale, but startDistance = 0")
                            }
                            // rotate by the change of the pointer slope
                            currentAngle = GestureMath.pointerSlope(event)
                            // The change in slope accumulates. Kotlin's % keeps the sign, so
                            // negative angles stay negative.
                            innerRotation =
                                (innerRotation + GestureMath.angleBetweenSlopes(
                                    lastAngle,
                                    currentAngle
                                )) % 360
                            lastAngle = currentAngle
                        }
                    }

                    16 -> {
                        if (enabled) {
                            if (abs(startDistance) > 1e-5f) {
                                val dis = GestureMath.distance(pivotX, pivotY, event.x, event.y)
                                // Pivot-to-finger distance growing from 100 to 150 with startScale
                                // 1 gives scale 1.5.
                                val newScale = dis / startDistance * startScale
                                if (canScale(startScale, newScale)) {
                                    scale = newScale
                                    innerScale = dis / startDistance * startInnerScale
                                    val rect = getLayerBounds()
                                    offsetX = rect.left + relativeX * rect.width()
                                    offsetY = rect.top + relativeY * rect.height()
                                } else {
                                    // When shrinking is refused, the scale stays put, but the
                                    // offset is still re-placed at its relative spot.
                                    val rect = getLayerBounds()
                                    offsetX = rect.left + relativeX * rect.width()
                                    offsetY = rect.top + relativeY * rect.height()
                                }
                            } else {
                                Logger2.warn("DoubleLayer", "calc newScale, but startDistance = 0")
                            }

                            // Rotation is incremental from the last point, unlike scale, which
                            // uses the down snapshot.
                            val dr = GestureMath.angleAtPoint(pivotX, pivotY, lastX, lastY, event.x, event.y)
                            rotation += dr
                            innerRotation += dr
                            lastX = event.x
                            lastY = event.y
                            Log.i(
                                "Rotate",
                                "deltaRotation = $dr, innerRotation=$innerRotation"
                            )
                            // 执行旋转

                            rotateMatrix.reset()
                            // The offset, just placed in the unrotated bounds, is turned around
                            // the pivot by the inner rotation gained since the down, so it moves
                            // with the box.
                            rotateMatrix.setRotate(
                                innerRotation - startInnerRotation,
                                pivotX,
                                pivotY
                            )
                            val pt = floatArrayOf(offsetX, offsetY)

                            rotateMatrix.mapPoints(pt)
                            offsetX = pt[0]
                            offsetY = pt[1]
                        }
                    }

                    8 -> {
                        // dragging the border moves the whole layer
                        if (enabled) {
                            // Pivot and offset shift by the same delta, so the content keeps its
                            // place in the box.
                            pivotX = startPivotX + (event.x - downX)
                            pivotY = startPivotY + (event.y - downY)

                            offsetX = startOffsetX + (event.x - downX)
                            offsetY = startOffsetY + (event.y - downY)
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Runs only when the up lands on the same part as the down; sliding off a handle
                // cancels it.
                if (touchPart != 0 && touchPart == getTouchPart(event.x, event.y)) {
                    dispatchOperation(touchPart)
                }
            }
        }
        // Sent after every event, even one that changed nothing.
        listener?.onLayerChanged(this)
    }

    /**
     * Other codes, or a null listener, do nothing.
     */
    override fun performOperation(op: Int) {
        when (op) {
            1 -> {
                listener?.onDelete(this)
            }

            4 -> {
                listener?.onEdit(this)
            }

            32 -> {
                listener?.onReplace(this)
            }
        }
    }

    override fun getVisibleHandles(): Int {
        // 61 is the sum of 1, 4, 8, 16 and 32, the codes handled in this file; 37 leaves out 8 and
        // 16, the move codes already gated by enabled.
        return if(enabled){
            61
        }else{
            37
        }
    }
}
