package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import app.davinci.editor.provider.segment.SegmentLevel
import segment.ui.SegmentView

/**
 * The cut-out page's picture view: shows the picture fitted to the view, lays the tinted mask over it,
 * lets one finger paint (or erase) the mask and two fingers zoom and pan. Every stroke is kept in mask
 * pixels so it can be undone, redone and saved into a Bundle (replayed on restore over the same mask).
 */
class MaskGestureImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {

    private class Stroke(val erase: Boolean, val width: Float, val points: FloatArray)

    private val baseMatrix = Matrix()
    private val userMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val inverse = Matrix()

    private var mask: Bitmap? = null
    /** The mask as loaded, before any stroke: undo redraws from it. */
    private var original: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private val strokes = ArrayList<Stroke>()
    private val redoStack = ArrayList<Stroke>()
    private var current: ArrayList<Float>? = null
    private var lastX = 0f
    private var lastY = 0f
    private var touchX = -1f
    private var touchY = -1f
    private var dragging = false

    private var eraseMode = false
    private var paintWidth = 30f
    private var changed = false
    private var zoomShape = 0
    private var callback: SegmentView? = null

    private val maskColor = Color.argb(255 * 30 / 100, Color.red(SegmentLevel.DEFAULT.color),
        Color.green(SegmentLevel.DEFAULT.color), Color.blue(SegmentLevel.DEFAULT.color))
    private val brush = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f; color = Color.WHITE }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            userMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            invalidate()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /** 0 draws the magnifier shown while brushing as a circle, anything else as a square. */
    fun setZoomViewShape(shape: Int) {
        zoomShape = shape
    }

    fun setICallback(callback: SegmentView?) {
        this.callback = callback
    }

    /** true: the brush erases the mask; false: it adds to it. */
    fun setMaskMode(erase: Boolean) {
        eraseMode = erase
    }

    /** Brush size in screen pixels (the panel's seek bar value). */
    fun setMaskPaintWidth(width: Int) {
        paintWidth = width.coerceAtLeast(1).toFloat()
    }

    fun hasChanged(): Boolean = changed

    fun setHasChanged(changed: Boolean) {
        this.changed = changed
    }

    /** The edited mask (null when none is loaded); alpha above 0 marks what the cut-out keeps. */
    fun getMaskBitmap(): Bitmap? = mask

    /** Takes a copy of the mask (tinted, as the view model writes it) and forgets earlier strokes. */
    fun initMask(bitmap: Bitmap?) {
        clearMaskBitmap()
        if (bitmap == null) return
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        mask = copy
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        maskCanvas = Canvas(copy)
        updateMatrix()
        invalidate()
    }

    fun clearMaskBitmap() {
        mask = null
        original = null
        maskCanvas = null
        strokes.clear()
        redoStack.clear()
        notifyUndoRedo()
        invalidate()
    }

    /** Back to the picture fitted and centred. */
    fun reset() {
        userMatrix.reset()
        updateMatrix()
        invalidate()
    }

    fun undo() {
        if (strokes.isEmpty()) return
        redoStack.add(strokes.removeAt(strokes.size - 1))
        redrawMask()
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        val stroke = redoStack.removeAt(redoStack.size - 1)
        strokes.add(stroke)
        maskCanvas?.let { drawStroke(it, stroke) }
        changed = true
        notifyUndoRedo()
        invalidate()
    }

    fun onSaveInstanceStateSerializable(outState: Bundle) {
        outState.clear()
        outState.putInt("stroke_count", strokes.size)
        strokes.forEachIndexed { i, s ->
            outState.putBoolean("erase_$i", s.erase)
            outState.putFloat("width_$i", s.width)
            outState.putFloatArray("points_$i", s.points)
        }
    }

    /** Replays the saved strokes over the mask set by [initMask]. */
    fun onRestoreInstanceStateSerializable(state: Bundle) {
        val count = state.getInt("stroke_count", 0)
        if (count == 0 || maskCanvas == null) return
        for (i in 0 until count) {
            val points = state.getFloatArray("points_$i") ?: continue
            strokes.add(Stroke(state.getBoolean("erase_$i"), state.getFloat("width_$i"), points))
        }
        redrawMask()
        changed = false
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    private fun updateMatrix() {
        val d = drawable
        baseMatrix.reset()
        if (d != null && width > 0 && height > 0 && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            baseMatrix.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        }
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(userMatrix)
        imageMatrix = drawMatrix
    }

    /** Maps mask pixels onto the picture: the mask may be decoded at another size than the picture. */
    private fun maskToView(): Matrix {
        val m = Matrix()
        val d = drawable
        val bmp = mask ?: return m
        if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            m.setScale(d.intrinsicWidth.toFloat() / bmp.width, d.intrinsicHeight.toFloat() / bmp.height)
        }
        m.postConcat(drawMatrix)
        return m
    }

    private fun redrawMask() {
        val bmp = mask ?: return
        val base = original ?: return
        val canvas = maskCanvas ?: return
        bmp.eraseColor(Color.TRANSPARENT)
        canvas.drawBitmap(base, 0f, 0f, null)
        strokes.forEach { drawStroke(canvas, it) }
        changed = true
        notifyUndoRedo()
        invalidate()
    }


    private fun drawStroke(canvas: Canvas, stroke: Stroke) {
        brush.strokeWidth = stroke.width
        if (stroke.erase) {
            brush.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        } else {
            brush.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            brush.color = maskColor
        }
        val p = stroke.points
        if (p.size == 2) {
            brush.style = Paint.Style.FILL
            canvas.drawCircle(p[0], p[1], stroke.width / 2, brush)
            brush.style = Paint.Style.STROKE
            return
        }
        val path = Path()
        path.moveTo(p[0], p[1])
        var i = 2
        while (i + 1 < p.size) {
            path.lineTo(p[i], p[i + 1])
            i += 2
        }
        canvas.drawPath(path, brush)
    }

    private fun notifyUndoRedo() {
        callback?.setUndoRedoState(strokes.isNotEmpty(), redoStack.isNotEmpty())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x; lastY = event.y
                startStroke(event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger turns the gesture into zoom/pan: the stroke begun is dropped.
                current = null
                dragging = true
                lastX = (event.getX(0) + event.getX(1)) / 2
                lastY = (event.getY(0) + event.getY(1)) / 2
                touchX = -1f
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging && event.pointerCount > 1) {
                    val cx = (event.getX(0) + event.getX(1)) / 2
                    val cy = (event.getY(0) + event.getY(1)) / 2
                    userMatrix.postTranslate(cx - lastX, cy - lastY)
                    lastX = cx; lastY = cy
                    updateMatrix()
                } else if (current != null) {
                    addPoint(event.x, event.y)
                    touchX = event.x; touchY = event.y
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                finishStroke()
                dragging = false
                touchX = -1f
                invalidate()
            }
        }
        updateMatrix()
        return true
    }

    private fun startStroke(x: Float, y: Float) {
        if (mask == null) return
        current = ArrayList()
        addPoint(x, y)
        touchX = x; touchY = y
    }

    private fun addPoint(x: Float, y: Float) {
        val pts = floatArrayOf(x, y)
        maskToView().invert(inverse)
        inverse.mapPoints(pts)
        current?.add(pts[0]); current?.add(pts[1])
    }

    private fun finishStroke() {
        val points = current ?: return
        current = null
        if (points.isEmpty()) return
        // Brush width is given on screen; kept in mask pixels so zooming does not change strokes.
        val width = inverse.mapRadius(paintWidth)
        val stroke = Stroke(eraseMode, width, points.toFloatArray())
        strokes.add(stroke)
        redoStack.clear()
        maskCanvas?.let { drawStroke(it, stroke) }
        changed = true
        notifyUndoRedo()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = mask ?: return
        val m = maskToView()
        canvas.drawBitmap(bmp, m, bitmapPaint)
        current?.let { pts ->
            // The stroke being drawn is previewed; it reaches the mask when the finger lifts.
            if (pts.size >= 2) {
                val path = Path()
                path.moveTo(pts[0], pts[1])
                var i = 2
                while (i + 1 < pts.size) { path.lineTo(pts[i], pts[i + 1]); i += 2 }
                path.transform(m)
                brush.xfermode = null
                brush.strokeWidth = paintWidth
                brush.color = if (eraseMode) Color.argb(120, 255, 255, 255) else maskColor
                canvas.drawPath(path, brush)
            }
        }
        if (touchX >= 0) drawMagnifier(canvas)
    }

    /** A 2x view of the spot under the finger in the top-left corner, round for shape 0. */
    private fun drawMagnifier(canvas: Canvas) {
        val size = width / 4f
        if (size <= 0) return
        val clip = Path()
        if (zoomShape == 0) clip.addCircle(size / 2, size / 2, size / 2, Path.Direction.CW)
        else clip.addRect(0f, 0f, size, size, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        canvas.drawColor(Color.BLACK)
        canvas.translate(size / 2 - touchX * 2, size / 2 - touchY * 2)
        canvas.scale(2f, 2f)
        drawable?.let { d -> canvas.save(); canvas.concat(drawMatrix); d.draw(canvas); canvas.restore() }
        mask?.let { canvas.drawBitmap(it, maskToView(), bitmapPaint) }
        canvas.restore()
        canvas.drawPath(clip, framePaint)
    }
}
