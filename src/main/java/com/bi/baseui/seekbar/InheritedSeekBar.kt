/*
 * Draws a SeekBar that can print its current progress value as text above the thumb. Construction
 * reads the InheritedSeekBar styled attributes once into fields and configures one shared Paint.
 * onDraw lets the platform draw the bar first. When text is enabled, it then places the number
 * horizontally by the progress fraction and vertically relative to the thumb's top edge.
 */
package com.bi.baseui.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.SeekBar
import com.bi.baseui.R

/**
 * 自制的需要绘制文字的 Seekbar
 */
class InheritedSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SeekBar(context, attrs, defStyleAttr) {

    private val textPaint = Paint()

    private var withText = false

    private var textSize: Float = 0f

    private var textColor = Color.BLACK

    private var textMarginBottom = 0

    private var withTextShadow = false

    private var textShadowColor: Int = Color.BLACK

    private var textShadowRadius: Int = 0

    private var textShadowOffsetX: Int = 0

    private var textShadowOffsetY: Int = 0

    /**
     * offsetX is the track position of the current value. With paddingStart 10, paddingEnd 10,
     * width 210, progress 50 and max 100, it is 10 + 0.5 × 190 = 105. The paint's CENTER alignment
     * centers the digits on that x. offsetY is the text baseline, so the text sits
     * textMarginBottom pixels above the thumb's top.
     */
    fun drawProgressText(canvas: Canvas) {
        val save = canvas.save()
        val thumbBound = thumb.bounds
        val thumbTop = thumbBound.top
        //设置SeekBar文字内容
        val displayProgress = progress.toString()
        //比例是滑动到的progress长度/除去padding剩下的总长度
        val offsetX = paddingStart + ((progress.toFloat() / max) * (width - paddingStart - paddingEnd))
        val offsetY = thumbTop.toFloat() - textMarginBottom
        canvas.drawText(displayProgress, offsetX, offsetY, textPaint)
        canvas.restoreToCount(save)
    }

    /**
     * Text size, color and margin are read only when withText is true, and shadow values only when
     * withTextShadow is true. The shadow is set on the paint even without text, but nothing draws
     * with it then. The 12sp default becomes 24 px at a scaled density of 2.
     */
    fun loadAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InheritedSeekBar)
        withText = typedArray.getBoolean(R.styleable.InheritedSeekBar_withText, false)
        if (withText) {
            val textSizeDefaultValue = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics
            ).toInt()
            textSize = typedArray.getDimensionPixelSize(R.styleable.InheritedSeekBar_textSize, textSizeDefaultValue)
                .toFloat()
            textColor = typedArray.getColor(R.styleable.InheritedSeekBar_textColor, textColor)
            textMarginBottom = typedArray.getDimensionPixelSize(R.styleable.InheritedSeekBar_textMarginBottom, 0)
        }
        withTextShadow = typedArray.getBoolean(R.styleable.InheritedSeekBar_withTextShadow, false)
        if (withTextShadow) {
            textShadowColor = typedArray.getColor(R.styleable.InheritedSeekBar_textShadowColor, textShadowColor)
            textShadowRadius = typedArray.getDimensionPixelSize(R.styleable.InheritedSeekBar_textShadowRadius, 0)
            textShadowOffsetX = typedArray.getDimensionPixelOffset(R.styleable.InheritedSeekBar_textShadowOffsetX, 0)
            textShadowOffsetY = typedArray.getDimensionPixelOffset(R.styleable.InheritedSeekBar_textShadowOffsetY, 0)
        }
        // The paint setup below runs after recycle because it uses only the values already copied
        // into fields.
        typedArray.recycle()
        if (withText) {
            textPaint.textSize = textSize
            textPaint.color = textColor
            textPaint.textAlign = Paint.Align.CENTER
        }

        if (withTextShadow) {
            textPaint.setShadowLayer(
                textShadowRadius.toFloat(), textShadowOffsetX.toFloat(), textShadowOffsetY.toFloat(), textShadowColor
            )
        }
    }

    /**
     * This block sits after every field declaration because Kotlin runs initializers top to
     * bottom; placed earlier, the field initializers would overwrite the values loadAttributes
     * just read.
     */
    init {
        loadAttributes(context, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (withText) {
            drawProgressText(canvas)
        }
    }

}
