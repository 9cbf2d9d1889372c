package com.bi.baseui.blurview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

/**
 * The overlay of the avatar editor. It lies over the view holding the picture (setBlurredView) and
 * shows a round frame centred in it: the frame is the circle inscribed in a centred square whose
 * side is the smaller of this view's sides less FRAME_MARGIN_DP on each side. Outside the frame
 * the picture is shown blurred (drawn at 1/BLUR_DOWNSCALE size, then stretched back) and dimmed.
 * getCenterCroppedBitmap returns what the picture view shows inside that square.
 */
class AvatarEditBlurringView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var blurredView: View? = null
    private var blurBitmap: Bitmap? = null
    private val framePath = Path()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = resources.displayMetrics.density
    }

    fun setBlurredView(view: View) {
        blurredView = view
        invalidate()
    }

    /** The centred square the round frame sits in, in this view's pixels; empty before layout. */
    private fun frameRect(): Rect {
        val margin = (FRAME_MARGIN_DP * resources.displayMetrics.density).toInt()
        val side = minOf(width, height) - 2 * margin
        if (side <= 0) {
            return Rect()
        }
        val left = (width - side) / 2
        val top = (height - side) / 2
        return Rect(left, top, left + side, top + side)
    }

    /**
     * A new square bitmap with what the picture view shows inside the frame's square, pixel for
     * pixel; null when there is no picture view, it shows no picture yet, it has not been laid out,
     * or the frame is empty.
     */
    fun getCenterCroppedBitmap(): Bitmap? {
        val source = blurredView ?: return null
        val frame = frameRect()
        if (frame.isEmpty || source.width <= 0 || source.height <= 0 || (source is ImageView && source.drawable == null)) {
            return null
        }
        val bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The picture view's pixels under the frame: both views are laid over each other.
        canvas.translate((source.left - left - frame.left).toFloat(), (source.top - top - frame.top).toFloat())
        source.draw(canvas)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = blurredView ?: return
        val frame = frameRect()
        if (frame.isEmpty || source.width <= 0 || source.height <= 0) {
            return
        }
        val w = maxOf(1, source.width / BLUR_DOWNSCALE)
        val h = maxOf(1, source.height / BLUR_DOWNSCALE)
        val kept = blurBitmap
        val small = if (kept != null && kept.width == w && kept.height == h) kept
        else Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { blurBitmap = it }
        small.eraseColor(Color.TRANSPARENT)
        val smallCanvas = Canvas(small)
        smallCanvas.scale(w.toFloat() / source.width, h.toFloat() / source.height)
        source.draw(smallCanvas)

        framePath.reset()
        framePath.addCircle(frame.exactCenterX(), frame.exactCenterY(), frame.width() / 2f, Path.Direction.CW)
        val save = canvas.save()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(framePath)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipPath(framePath, Region.Op.DIFFERENCE)
        }
        val offsetX = (source.left - left).toFloat()
        val offsetY = (source.top - top).toFloat()
        canvas.drawBitmap(small, null, android.graphics.RectF(offsetX, offsetY, offsetX + source.width, offsetY + source.height), bitmapPaint)
        canvas.drawColor(DIM_COLOR)
        canvas.restoreToCount(save)
        canvas.drawPath(framePath, borderPaint)
    }

    companion object {
        private const val FRAME_MARGIN_DP = 24
        private const val BLUR_DOWNSCALE = 8
        private val DIM_COLOR = Color.argb(153, 0, 0, 0)
    }
}
