/*
 * Draws a progress ring around a centered text view: a full background circle plus an arc that
 * sweeps the progress fraction. init reads colors, stroke widths and progress from XML attributes
 * and falls back to fixed defaults. onSizeChanged sizes the arc's square, and onDraw derives the
 * circle from the current size, so both shapes share one center and radius.
 */
package com.ai.fly.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.ai.fly.base.R

/**
 * 环形进度条自定义控件 CircleProgressView
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var circleColor = 0 //圆环颜色
    private var circleStrokeWidth = 0f //圆环线条宽度

    private var progressColor = 0 //进度条颜色
    private var progressStrokeWidth = 0f //进度条线条宽度

    private var halfWidth = 0f
    private var halfHeight = 0f
    private var progress = 0f
    private var min = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rectF = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        halfWidth = width / 2f
        halfHeight = height / 2f
        min = if (halfWidth < halfHeight) halfWidth else halfHeight

        //画圆环
        paint.color = circleColor
        paint.strokeWidth = circleStrokeWidth
        canvas.drawCircle(halfWidth, halfHeight, min - circleStrokeWidth, paint)

        //画进度
        paint.color = progressColor
        paint.strokeWidth = progressStrokeWidth
        // The arc starts at 270 degrees, the top, and sweeps clockwise; progress 0.25 gives a 90
        // degree sweep that ends at the right side.
        canvas.drawArc(rectF, 270f, 360 * progress, false, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val halfMin = (if (w < h) w else h).toFloat()
        // Square of side min(w, h) minus two stroke widths, centered by the offset below: for
        // w=200, h=100 and stroke 4 it spans (54,4)-(146,96) with radius 46, the same as onDraw's
        // circle radius 50-4.
        rectF[0f, 0f, halfMin - circleStrokeWidth * 2] = halfMin - circleStrokeWidth * 2
        rectF.offset((w - rectF.width()) / 2, (h - rectF.height()) / 2)
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        if (this.progress < 0) {
            // Negative input is mirrored, so -0.3 becomes 0.3, and values above 1 are then clamped
            // to 1.
            this.progress = progress * -1
        }
        if (this.progress > 1) {
            this.progress = 1f
        }
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        gravity = Gravity.CENTER
        // STROKE style makes both shapes outlines; when attributes are missing, the strokes
        // default to 2dp and 3dp and progress defaults to 0.5.
        paint.style = Paint.Style.STROKE
        val mDisplayMetrics = resources.displayMetrics
        val density = mDisplayMetrics.density
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        if (ta != null) {
            circleColor = ta.getColor(R.styleable.CircleProgressView_cpv_circleColor, CIRCLE_COLOR)
            circleStrokeWidth = ta.getDimension(R.styleable.CircleProgressView_cpv_circleStrokeWidth, 2 * density)
            progressColor = ta.getColor(R.styleable.CircleProgressView_cpv_progressColor, PROGRESS_COLOR)
            progressStrokeWidth = ta.getDimension(R.styleable.CircleProgressView_cpv_progressStrokeWidth, 3 * density)
            progress = ta.getFloat(R.styleable.CircleProgressView_cpv_progress, 0.5f)
            ta.recycle()
        } else {
            circleColor = CIRCLE_COLOR
            circleStrokeWidth = 2 * density
            progressColor = PROGRESS_COLOR
            progressStrokeWidth = 3 * density
            progress = 0.5f
        }
        // Unlike setProgress, a negative XML progress is clamped to 0 rather than mirrored.
        if (progress > 1) {
            progress = 1f
        } else if (progress < 0) {
            progress = 0f
        }
    }

    companion object {
        private const val CIRCLE_COLOR = 0x4DFFF6E2
        private const val PROGRESS_COLOR = -0xed3701
    }

    /**
     * This block sits after paint and rectF, so both are already initialized when init runs,
     * because Kotlin runs initializers in declaration order.
     */
    init {
        init(context, attrs, defStyleAttr)
    }
}
