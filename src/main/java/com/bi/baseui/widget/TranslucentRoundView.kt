/*
 * Shows an opaque color layer with a centered rounded-rectangle hole, through which whatever lies
 * behind the view stays visible, plus thin lines that extend each hole edge across the whole view.
 * Two bitmaps are cached: a full-size solid color fill, and an alpha mask of the hole sized to fit
 * the padded area at srcRatio. onSizeChanged rebuilds both, and setSrcRatio rebuilds the mask.
 * onDraw composites them in an offscreen layer, using DST_OUT to erase the mask's area from the
 * color. The padding, radius and color setters only store values, which take effect at the next
 * rebuild or draw.
 */
package com.bi.baseui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bi.baseui.R
import com.dralavo.commonutil.system.RuntimeContext
import kotlin.math.roundToInt

/**
 * 预览框控件
 *
 * @param context Context
 * @param attrs AttributeSet?
 * @param defStyleAttr Int int
 */
class TranslucentRoundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var srcRatio: Float = 0.5625f

    /**
     * Stroke width of the edge lines: 1.5dp converted to pixels.
     */
    private val dip1 = dipToPx(1.5f).toFloat()

    /**
     * Holds the hole's size with its origin at 0,0; onDraw centers the mask itself rather than
     * using this rect's position.
     */
    private val srcRect = RectF()
    private var srcBitmap: Bitmap? = null

    private val destRect = RectF()
    private var destBitmap: Bitmap? = null

    private var destColor: Int = 0
    private var srcPaddingStart: Float = 0f
    private var srcPaddingEnd: Float = 0f
    private var srcPaddingTop: Float = 0f
    private var srcPaddingBottom: Float = 0f

    /**
     * DST_OUT keeps the destination only where the source is transparent, so opaque mask pixels
     * clear the color layer.
     */
    private val xFermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private var srcRadius: Float = 0f

    private val paint = Paint()


    /**
     * RGB_565 has no alpha channel, so the result is a fully opaque fill of destColor at the
     * view's current size; returns null before layout gives a size.
     */
    fun createDestBitmap(): Bitmap? {
        if (width > 0 && height > 0) {
            val rs = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            val canvas = Canvas(rs)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = destColor

            destRect.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRect(destRect, paint)

            return rs
        }
        return null
    }

    /**
     * Fits the largest rectangle of ratio srcRatio into the padded area. With 1080×1920 and no
     * padding, the area ratio is 0.5625. A srcRatio of 1 exceeds that, so width limits the result
     * to 1080×1080. A srcRatio of 0.5625 does not, so height limits it to 1080×1920.
     */
    fun createSrcBitmap(): Bitmap? {
        if (width > 0 && height > 0) {
            val targetWidth = width - srcPaddingStart - srcPaddingEnd
            val targetHeight = height - srcPaddingTop - srcPaddingBottom

            if (srcRatio > targetWidth / targetHeight) {
                srcRect.set(0f, 0f, targetWidth, targetWidth / srcRatio)
            } else {
                srcRect.set(0f, 0f, targetHeight * srcRatio, targetHeight)
            }

            val rs = Bitmap.createBitmap(srcRect.width().roundToInt(), srcRect.height().roundToInt(), Bitmap.Config.ALPHA_8)

            val canvas = Canvas(rs)
            // ALPHA_8 keeps only alpha. The default paint is opaque, so the rounded shape gets
            // alpha 255 while the corners outside it stay 0 and are not cut.
            canvas.drawRoundRect(srcRect, srcRadius, srcRadius, Paint(Paint.ANTI_ALIAS_FLAG))

            return rs
        }
        return null
    }

    /**
     * Adds 0.5 before truncating so the result rounds: 1.5dp at density 3 gives 4.5 + 0.5 = 5 px.
     */
    fun dipToPx(dpValue: Float): Int {
        val density = RuntimeContext.getApplicationContext().resources.displayMetrics.density
        return (dpValue * density + 0.5f).toInt()
    }

    fun getDestColor(): Int = destColor

    fun getSrcPaddingBottom(): Float = srcPaddingBottom

    fun getSrcPaddingEnd(): Float = srcPaddingEnd

    fun getSrcPaddingStart(): Float = srcPaddingStart

    fun getSrcPaddingTop(): Float = srcPaddingTop

    fun getSrcRadius(): Float = srcRadius

    fun getSrcRatio(): Float = srcRatio


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (width > 0 && height > 0 && canvas != null) {
            val save = canvas.save()

            // The layer confines the erase, so DST_OUT clears pixels only in this layer.
            // restoreToCount(save) then pops the layer and the earlier save together, compositing
            // the holed color over what lies below.
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)

            // draw bg
            destBitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }

            // draw src
            paint.xfermode = xFermode
            // Centers the mask: a 1080-wide mask in a 1080-wide view gives left 0 and right 1080.
            // With no mask the size counts as 0, so every line crosses the view's center.
            val left = (width - (srcBitmap?.width ?: 0)) / 2f
            val top = (height - (srcBitmap?.height ?: 0)) / 2f
            val right = left + (srcBitmap?.width ?: 0)
            srcBitmap?.let { canvas.drawBitmap(it, left, top, paint) }
            // Reset so the lines below are drawn normally instead of erasing.
            paint.xfermode = null

            paint.color = destColor
            paint.strokeWidth = dip1

            // draw vertical line
            canvas.drawLine(left, 0f, left, height.toFloat(), paint)
            canvas.drawLine(right, 0f, right, height.toFloat(), paint)

            // draw horizontal line
            canvas.drawLine(0f, top, width.toFloat(), top, paint)
            val bottom = top + (srcBitmap?.height ?: 0)
            canvas.drawLine(0f, bottom, width.toFloat(), bottom, paint)

            canvas.restoreToCount(save)
        }
    }

    /**
     * Width-to-height ratio of the cut-out area.
     */
    fun setSrcRatio(value: Float) {
        srcRatio = value

        // Before layout, as during init, width is 0, so only the ratio is stored and onSizeChanged
        // builds the mask later. Otherwise the old bitmap is recycled before being replaced.
        if (width > 0 && height > 0) {
            srcBitmap?.recycle()
            srcBitmap = null
            srcBitmap = createSrcBitmap()
        }

        invalidate()
    }

    /**
     * The color is only stored. Edge lines pick it up on the next draw, but the background bitmap
     * keeps the old color until onSizeChanged rebuilds it.
     */
    fun setDestColor(color: Int) {
        this.destColor = color
    }

    fun setSrcPaddingStart(paddingStart: Float) {
        this.srcPaddingStart = paddingStart
    }

    fun setSrcPaddingEnd(paddingEnd: Float) {
        this.srcPaddingEnd = paddingEnd
    }

    fun setSrcPaddingTop(paddingTop: Float) {
        this.srcPaddingTop = paddingTop
    }

    fun setSrcPaddingBottom(paddingBottom: Float) {
        this.srcPaddingBottom = paddingBottom
    }

    fun setSrcRadius(radius: Float) {
        srcRadius = radius
    }

    init {
        paint.isAntiAlias = true

        // Defaults when attributes are absent: zero padding, radius 10 raw pixels, ratio 0.5625
        // and white.
        val a: TypedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.TranslucentRoundView, 0, 0
        )

        srcPaddingStart = a.getDimension(R.styleable.TranslucentRoundView_srcPaddingStart, 0f)
        srcPaddingEnd = a.getDimension(R.styleable.TranslucentRoundView_srcPaddingEnd, 0f)
        srcPaddingTop = a.getDimension(R.styleable.TranslucentRoundView_srcPaddingTop, 0f)
        srcPaddingBottom = a.getDimension(R.styleable.TranslucentRoundView_srcPaddingBottom, 0f)
        srcRadius = a.getDimension(R.styleable.TranslucentRoundView_srcRadius, 10f)
        setSrcRatio(a.getFloat(R.styleable.TranslucentRoundView_srcRatio, 0.5625f))
        destColor = a.getColor(R.styleable.TranslucentRoundView_destColor, Color.WHITE)
        a.recycle()
    }

    /**
     * Every branch sets the measured size to the spec sizes, so the view takes exactly what the
     * parent offers in any mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            //精确尺寸
            setMeasuredDimension(widthSize, heightSize)
        } else if (widthMeasureSpec == MeasureSpec.AT_MOST && heightMeasureSpec == MeasureSpec.AT_MOST) {
            //尽可能大
            setMeasuredDimension(widthSize, heightSize)
        } else {
            setMeasuredDimension(widthSize, heightSize)
        }
    }

    /**
     * Both bitmaps depend on the view size, so each is recycled and recreated. Either one stays
     * null if the new size has a zero side.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        srcBitmap?.recycle()
        srcBitmap = null
        srcBitmap = createSrcBitmap()

        destBitmap?.recycle()
        destBitmap = null
        destBitmap = createDestBitmap()
    }

}
