package com.yy.bi.videoeditor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import app.media.util.decodeUri as loadUri

/**
 * An image the user moves with one finger and zooms with two. reset() places the image, turned by
 * the initial rotation, so that it covers the view and is centred; cropImage() renders what the
 * view shows inside a rect.
 */
class GestureZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var initRotationDegree = 0
    private var resetPending = false
    private val current = Matrix()
    private var lastX = 0f
    private var lastY = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            current.set(imageMatrix)
            current.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            imageMatrix = current
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
        isClickable = true
    }

    fun setInitRotationDegree(degree: Int) {
        initRotationDegree = degree
    }

    /** Loads the image at most about twice the screen size, so large photos fit in memory. */
    override fun setImageURI(uri: Uri?) {
        if (uri == null) {
            super.setImageURI(null)
            return
        }
        val metrics = resources.displayMetrics
        val bitmap = loadUri(context, uri, metrics.widthPixels * 2, metrics.heightPixels * 2)
        if (bitmap != null) setImageBitmap(bitmap) else super.setImageURI(uri)
    }

    /**
     * Turns the image by the initial rotation, scales it to cover the view and centres it. Before
     * the view has a size this happens once it gets one.
     */
    fun reset() {
        val d = drawable
        if (d == null || width == 0 || height == 0) {
            resetPending = true
            return
        }
        resetPending = false
        val dw = d.intrinsicWidth.toFloat()
        val dh = d.intrinsicHeight.toFloat()
        if (dw <= 0f || dh <= 0f) return
        val m = Matrix()
        m.postRotate(initRotationDegree.toFloat(), dw / 2f, dh / 2f)
        val quarter = (initRotationDegree / 90) % 2 != 0
        val rw = if (quarter) dh else dw
        val rh = if (quarter) dw else dh
        val scale = maxOf(width / rw, height / rh)
        m.postScale(scale, scale, dw / 2f, dh / 2f)
        m.postTranslate(width / 2f - dw / 2f, height / 2f - dh / 2f)
        imageMatrix = m
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (resetPending) reset()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                if (index >= 0 && !scaleDetector.isInProgress) {
                    val x = event.getX(index)
                    val y = event.getY(index)
                    current.set(imageMatrix)
                    current.postTranslate(x - lastX, y - lastY)
                    imageMatrix = current
                    lastX = x
                    lastY = y
                } else if (index >= 0) {
                    lastX = event.getX(index)
                    lastY = event.getY(index)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val upIndex = event.actionIndex
                if (event.getPointerId(upIndex) == activePointerId) {
                    val newIndex = if (upIndex == 0) 1 else 0
                    activePointerId = event.getPointerId(newIndex)
                    lastX = event.getX(newIndex)
                    lastY = event.getY(newIndex)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> activePointerId = MotionEvent.INVALID_POINTER_ID
        }
        return true
    }

    /**
     * Renders what the view shows inside rect (view pixels) into a bitmap of outWidth x outHeight;
     * what lies outside the image stays transparent.
     */
    fun cropImage(rect: Rect, outWidth: Int, outHeight: Int): Bitmap {
        val out = Bitmap.createBitmap(maxOf(1, outWidth), maxOf(1, outHeight), Bitmap.Config.ARGB_8888)
        val d = drawable ?: return out
        val canvas = Canvas(out)
        if (rect.width() > 0 && rect.height() > 0) {
            canvas.scale(outWidth.toFloat() / rect.width(), outHeight.toFloat() / rect.height())
        }
        canvas.translate(-rect.left.toFloat(), -rect.top.toFloat())
        canvas.concat(imageMatrix)
        d.draw(canvas)
        return out
    }

    companion object {
        /** Decodes uri with a sample size that keeps it within maxWidth x maxHeight; null on failure. */
        @JvmStatic
        fun decodeUri(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap? =
            loadUri(context, uri, maxWidth, maxHeight)
    }
}
