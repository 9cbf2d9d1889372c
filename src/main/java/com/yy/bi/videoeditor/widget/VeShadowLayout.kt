package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that draws a rounded shadow under its children: the shadow is the layout's bounds,
 * inset by the shadow radius, shifted down by dy and blurred by the shadow radius. A colour of 0
 * or a radius of 0 draws no shadow.
 */
class VeShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var dy = 0f
    private var cornerRadius = 0f
    private var shadowRadius = 0f
    private var shadowColor = 0
    private var invalidateOnSizeChanged = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        setWillNotDraw(false)
    }

    fun setDy(dy: Float) {
        this.dy = dy
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
    }

    fun setShadowRadius(radius: Float) {
        shadowRadius = radius
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
    }

    fun setInvalidateShadowOnSizeChanged(invalidate: Boolean) {
        invalidateOnSizeChanged = invalidate
    }

    /**
     * Takes the current settings into use and redraws.
     */
    fun invalidateShadow() {
        paint.color = shadowColor
        paint.maskFilter = if (shadowRadius > 0f) BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL) else null
        // A blur mask needs software drawing.
        setLayerType(if (shadowRadius > 0f) LAYER_TYPE_SOFTWARE else LAYER_TYPE_NONE, null)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (invalidateOnSizeChanged) invalidateShadow()
    }

    override fun onDraw(canvas: Canvas) {
        if (shadowColor != 0 && shadowRadius > 0f) {
            rect.set(shadowRadius, shadowRadius + dy, width - shadowRadius, height - shadowRadius + dy)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        }
        super.onDraw(canvas)
    }
}
