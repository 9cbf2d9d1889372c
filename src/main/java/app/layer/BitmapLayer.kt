/*
 * Draws one bitmap scaled to fit inside the view, keeping its aspect ratio and centering it along
 * the axis that has spare room. computeFit builds fitMatrix from the bitmap and view sizes. It
 * runs at construction, whenever the bitmap is replaced, and when setViewSize is called. onDraw
 * then maps the bitmap's corners through that matrix to get the destination rectangle. Touches are
 * not consumed and dragging does nothing here.
 */
package app.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import kotlin.math.min

/**
 * Bitmap Layer, used for display bitmap with fit center.
 */
open class BitmapLayer(
    context: Context,
    private var sourceBitmap: Bitmap?,
    private var viewWidth: Int, // dynamic change
    private var viewHeight: Int
) : Layer(context) {

    private var bitmapWidth: Int = 0
    private var bitmapHeight: Int = 0

    private val fitMatrix = Matrix()   // maps source bitmap -> view
    val paint = Paint()
    private val srcRect = Rect()
    private val dstRect = Rect()
    /**
     * Scratch buffer reused on every draw for the top-left and bottom-right corners, so drawing
     * needs no new array per frame.
     */
    private val points = floatArrayOf(0f, 0f, 0f, 0f)

    // tương thích với Layer.bitmap
    override var bitmap: Bitmap?
        get() = sourceBitmap
        set(value) {
            sourceBitmap = value
            computeFit()
        }

    init {
        computeFit()
    }

    fun computeFit() {
        // A null bitmap or a zero dimension falls back to 720 by 1280, so the divisions below
        // never divide by zero.
        bitmapWidth = bitmap?.takeIf { it.width != 0 }?.width ?: 720
        bitmapHeight = bitmap?.takeIf { it.height != 0 }?.height ?: 1280

        val scaleX = viewWidth.toFloat() / bitmapWidth
        val scaleY = viewHeight.toFloat() / bitmapHeight
        // The smaller ratio keeps the whole bitmap inside the view. For example, a 1080x1920 view
        // and a 1000x1000 bitmap give scaleX 1.08, scaleY 1.92 and scale 1.08.
        val scale = min(scaleX, scaleY)

        // tính offset để center ảnh
        val offsetX = if (scaleX == scale) 0f else (viewWidth / 2f - bitmapWidth * scale / 2)
        // The axis that set the scale fills the view and gets no offset, and the other axis is
        // centered. In the example, offsetX is 0 and offsetY is 960 - 540 = 420.
        val offsetY = if (scaleY == scale) 0f else (viewHeight / 2f - bitmapHeight * scale / 2)

        fitMatrix.reset()
        fitMatrix.setScale(scale, scale)
        fitMatrix.postTranslate(offsetX, offsetY)
    }

    /** gọi khi kích thước View thay đổi */
    fun setViewSize(newWidth: Int, newHeight: Int) {
        viewWidth = newWidth
        viewHeight = newHeight
        computeFit()
    }

    override fun onDraw(canvas: Canvas) {
        // map source rect -> dst rect
        points[0] = 0f
        points[1] = 0f
        points[2] = bitmap?.width?.toFloat() ?: 0f
        points[3] = bitmap?.height?.toFloat() ?: 0f
        // After mapping, the array holds the scaled left, top, right and bottom in view
        // coordinates. The toInt calls below truncate toward zero.
        fitMatrix.mapPoints(points)

        srcRect.set(0, 0, bitmap?.width ?: 0, bitmap?.height ?: 0)
        dstRect.set(points[0].toInt(), points[1].toInt(), points[2].toInt(), points[3].toInt())

        // With no bitmap both rectangles are empty and nothing is drawn.
        bitmap?.let {
            canvas.drawBitmap(it, srcRect, dstRect, paint)
        }
    }

    override fun onTouch(event: MotionEvent): Boolean = false

    override fun onDrag(event: MotionEvent, dx: Float, dy: Float) {
        // có thể kế thừa để xử lý kéo
    }
}
