/*
 * Hit-tests a point by rotating it back about the frame centre, so every test works on the
 * axis-aligned rect. draw rotates the canvas the same way, so drawn buttons and hit areas line up.
 * ACTION_DOWN records the start values and the pressed button. Moves then shift the layer by the
 * offset from that down point, and an up on the same button fires its action. Ten floats are saved
 * under a key holding layerId.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent

/**
 * A layer with two transforms: the outer frame (x, y, scale, rotation over realWidth x
 * realHeight, centred on x, y) and the inner content (innerX, innerY, innerScale,
 * innerRotation). A drag moves both, or only the inner content when the frame is not
 * outerMovable. When selected it draws its dashed frame and the operation buttons of
 * [supportOp]: 1 delete (top left), 4 clone (top right), 16 scale/rotate (bottom right),
 * 32 replace (right middle), 64 edit (bottom left).
 */
open class DoubleLayer(context: Context) : BaseLayer(context) {

    /**
     * x and y are the frame centre in the same coordinates as touch events. realWidth and
     * realHeight are the unscaled size.
     */
    var x = 0f
    var y = 0f
    var scale = 1f
    var rotation = 0f
    var realWidth = 0f
    var realHeight = 0f

    /**
     * Drags shift innerX and innerY by the same offset as the frame. innerScale and innerRotation
     * are only saved and restored here.
     */
    var innerX = 0f
    var innerY = 0f
    var innerScale = 1f
    var innerRotation = 0f

    var outerMovable = true

    private val density = context.resources.displayMetrics.density
    /**
     * 12dp: at density 3 it is 36px. It is the button radius, the edge band width and the extra
     * hit margin of a selected layer.
     */
    private val btnRadius = 12 * density
    private val tmpRect = RectF()
    private val inverse = Matrix()

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = density
        pathEffect = DashPathEffect(floatArrayOf(3 * density, 3 * density), 0f)
    }
    private val btnPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val glyphPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
    }

    /** The frame's unrotated bounds; the same object is reused by every call. */
    val rect: RectF
        get() {
            // Example: centre (200, 300), real size 100 x 60 and scale 2 give 200 x 120, so the
            // bounds are (100, 240, 300, 360). Callers that keep the rect copy it first.
            val w = realWidth * scale
            val h = realHeight * scale
            tmpRect.set(x - w / 2f, y - h / 2f, x + w / 2f, y + h / 2f)
            return tmpRect
        }

    /**
     * A bit set: 1 means delete only. A subclass returning 1 or 4 or 16 (21) gets delete, clone
     * and scale/rotate.
     */
    open fun supportOp(): Int = 1

    /**
     * 16 has no branch here, so its click does nothing unless a subclass overrides this.
     */
    open fun onOpBtnClick(opBtn: Int) {
        when (opBtn) {
            1 -> onLayerChangedListener?.onLayerDeleted(this)
            4 -> onLayerChangedListener?.onLayerClone(this)
            32 -> onLayerChangedListener?.onLayerReplaced(this)
            64 -> onLayerChangedListener?.onLayerEdit(this)
        }
    }

    fun dispatchOpBtnClickEvent(opBtn: Int) {
        onOpBtnClick(opBtn)
    }

    /** Growing is always allowed; shrinking only while both sides stay wider than two buttons. */
    fun canScale(oldScale: Float, newScale: Float): Boolean {
        // Example at density 3 (radius 36): four radii are 144px, so realWidth 200 may shrink to
        // scale 0.75 (150px) but not to 0.7 (140px), if the height also passes.
        if (newScale >= oldScale) return true
        return realWidth * newScale > 4 * btnRadius && realHeight * newScale > 4 * btnRadius
    }

    /**
     * Rotates by -rotation about the centre into frame space. Returns a new array but reuses the
     * inverse matrix.
     */
    private fun unrotate(px: Float, py: Float): FloatArray {
        val pt = floatArrayOf(px, py)
        inverse.reset()
        inverse.setRotate(-rotation, x, y)
        inverse.mapPoints(pt)
        return pt
    }

    /**
     * Button centres sit on the unrotated rect's corners and right-edge middle. draw and the hit
     * test share this mapping, so they agree.
     */
    private fun btnCenter(op: Int, r: RectF): FloatArray? = when (op) {
        1 -> floatArrayOf(r.left, r.top)
        4 -> floatArrayOf(r.right, r.top)
        16 -> floatArrayOf(r.right, r.bottom)
        32 -> floatArrayOf(r.right, r.centerY())
        64 -> floatArrayOf(r.left, r.bottom)
        else -> null
    }

    /** The supported button under the point, after undoing the frame rotation; 0 for none. */
    fun getTouchOpBtnWidthRotation(px: Float, py: Float): Int {
        val pt = unrotate(px, py)
        val r = rect
        val ops = supportOp()
        // Checked in a fixed order: where buttons overlap on a small frame, the first match in 1,
        // 4, 16, 32, 64 wins.
        for (op in intArrayOf(1, 4, 16, 32, 64)) {
            if (ops and op == 0) continue
            val c = btnCenter(op, r) ?: continue
            if (MotionUtils.calcDistance(c[0], c[1], pt[0], pt[1]) <= btnRadius) {
                return op
            }
        }
        return 0
    }

    /**
     * True within one button radius of the frame's edge. With inverse the point is first
     * unrotated; otherwise it must already be in frame space.
     */
    fun isTouchEdge(px: Float, py: Float, inverse: Boolean): Boolean {
        val pt = if (inverse) unrotate(px, py) else floatArrayOf(px, py)
        val outer = RectF(rect)
        outer.inset(-btnRadius, -btnRadius)
        if (!outer.contains(pt[0], pt[1])) return false
        val inner = RectF(rect)
        inner.inset(btnRadius, btnRadius)
        // Example: rect x 100..300, radius 36: the outer box spans 64..336 and the inner 136..264,
        // so x 150 at mid-height is not an edge. If a side is under two radii, the inner rect is
        // empty and the whole enlarged box counts.
        return inner.isEmpty || !inner.contains(pt[0], pt[1])
    }

    override fun canHandleTouchEvent(event: MotionEvent): Boolean {
        val pt = unrotate(event.x, event.y)
        val r = RectF(rect)
        if (isSelected) {
            // A selected layer's hit area grows by one radius, so the buttons centred on its
            // corners can be pressed.
            r.inset(-btnRadius, -btnRadius)
        }
        return r.contains(pt[0], pt[1])
    }

    /**
     * Taken at ACTION_DOWN. Moves use the offset from the down point, not from the last event, so
     * errors do not add up.
     */
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f
    private var startInnerX = 0f
    private var startInnerY = 0f
    private var downOpBtn = 0

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                startX = x
                startY = y
                startInnerX = innerX
                startInnerY = innerY
                downOpBtn = getTouchOpBtnWidthRotation(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // A press that began on a button never drags the layer.
                if (downOpBtn != 0) return
                val dx = event.x - downX
                val dy = event.y - downY
                if (outerMovable) {
                    x = startX + dx
                    y = startY + dy
                }
                innerX = startInnerX + dx
                innerY = startInnerY + dy
                onLayerChangedListener?.onLayerChanged(this)
            }
            MotionEvent.ACTION_UP -> {
                // Fires only if the up lands on the pressed button, so sliding off cancels it.
                if (downOpBtn != 0 && downOpBtn == getTouchOpBtnWidthRotation(event.x, event.y)) {
                    dispatchOpBtnClickEvent(downOpBtn)
                }
                downOpBtn = 0
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val r = RectF(rect)
        canvas.save()
        canvas.rotate(rotation, x, y)
        canvas.drawRect(r, framePaint)
        val ops = supportOp()
        for (op in intArrayOf(1, 4, 16, 32, 64)) {
            if (ops and op == 0) continue
            val c = btnCenter(op, r) ?: continue
            canvas.drawCircle(c[0], c[1], btnRadius, btnPaint)
            drawGlyph(canvas, op, c[0], c[1], btnRadius / 2f)
        }
        canvas.restore()
    }

    private fun drawGlyph(canvas: Canvas, op: Int, cx: Float, cy: Float, s: Float) {
        when (op) {
            1 -> { // a cross
                canvas.drawLine(cx - s, cy - s, cx + s, cy + s, glyphPaint)
                canvas.drawLine(cx - s, cy + s, cx + s, cy - s, glyphPaint)
            }
            4 -> { // a plus
                canvas.drawLine(cx - s, cy, cx + s, cy, glyphPaint)
                canvas.drawLine(cx, cy - s, cx, cy + s, glyphPaint)
            }
            16 -> { // a diagonal arrow
                canvas.drawLine(cx - s, cy - s, cx + s, cy + s, glyphPaint)
                canvas.drawLine(cx + s, cy + s, cx + s, cy, glyphPaint)
                canvas.drawLine(cx + s, cy + s, cx, cy + s, glyphPaint)
            }
            32 -> canvas.drawCircle(cx, cy, s, glyphPaint) // a ring
            64 -> canvas.drawLine(cx - s, cy + s, cx + s, cy - s, glyphPaint) // a pen stroke
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The order of the ten values must match onRestoreInstanceState. layerId in the key keeps
        // several layers apart in one Bundle.
        outState.putFloatArray(
            "DoubleLayer.$layerId",
            floatArrayOf(x, y, scale, rotation, realWidth, realHeight, innerX, innerY, innerScale, innerRotation)
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val v = savedInstanceState.getFloatArray("DoubleLayer.$layerId") ?: return
        // A missing or shorter array leaves every current value as it is.
        if (v.size < 10) return
        x = v[0]; y = v[1]; scale = v[2]; rotation = v[3]; realWidth = v[4]; realHeight = v[5]
        innerX = v[6]; innerY = v[7]; innerScale = v[8]; innerRotation = v[9]
    }
}
