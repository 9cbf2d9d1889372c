/*
 * Draws a round colour swatch: a filled circle in color or, when color is Color.TRANSPARENT, a
 * circular cut-out of the bitmap_transparent drawable, with an optional ring of strokeWidth in
 * strokeColor on top. Setting any of these three properties copies the values into the two paints
 * through updatePaints and invalidates. The transparent image is built from the view's current
 * size, on first draw or again in onSizeChanged, and kept in bmpTransparent.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

@Suppress("MemberVisibilityCanBePrivate")
class DeColorCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The apply blocks run before the properties below get their values; the init block after them
     * and the property setters call updatePaints, which sets the real colour and stroke values.
     */
    private val paint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = color
        isAntiAlias = true
    }

    private val strokePaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidth
        color = strokeColor
    }

    private var bmpTransparent: Bitmap? = null

    /**
     * Set only through the color setter, true exactly when the new colour equals
     * Color.TRANSPARENT; onDraw uses it to choose between the fill paint and the bitmap.
     */
    private var isTransparent: Boolean = false
    // 描边的颜色
    var strokeColor: Int = 0
        set(value) {
            field = value
            updatePaints()
            invalidate()
        }
    var strokeWidth: Int = 0
        set(value) {
            field = value
            updatePaints()
            invalidate()
        }
    var color: Int = 0xFFFFFFFF.toInt()
        set(value) {
            isTransparent = (value == Color.TRANSPARENT)
            field = value
            updatePaints()
            invalidate()
        }
    // 所在的位置
    var position: Int = 0

    init {
        updatePaints()
    }

    /**
     * Returns false before layout, when width or height is 0 and nothing can be built; onDraw then
     * draws no fill and tries again on the next draw.
     */
    fun createTransparentBitmap(): Boolean {
        val w = width
        val h = height
        if (w > 0 && h > 0) {
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val transpDrawable = ContextCompat.getDrawable(context, R.drawable.bitmap_transparent)!!
            transpDrawable.setBounds(0, 0, w, h)
            transpDrawable.draw(canvas)

            // 把背景堪称一个圆的
            val circleBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val circleCanvas = Canvas(circleBmp)
            bmpTransparent = circleBmp

            // 首先利用canvas绘制出一个实心的圆
            val circlePaint = Paint().apply {
                color = Color.BLACK
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            // The disc uses height for its radius and is centred, so in a view wider than tall it
            // touches only the top and bottom edges.
            val radius = h * 1.0f / 2
            circleCanvas.drawCircle(w * 1.0f / 2, radius, radius, circlePaint)

            val circleRect = Rect(0, 0, w, h)
            // 设置porterDuffMode
            circlePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            // With SRC_IN the drawable's pixels are kept only where the black disc was drawn, so
            // everything outside the circle ends up transparent.
            circleCanvas.drawBitmap(bmp, circleRect, circleRect, circlePaint)
            return true
        }
        return false
    }

    fun updatePaints() {
        paint.color = color

        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaint.color = strokeColor
    }

    override fun onDraw(canvas: Canvas) {
        //把背景stroke绘制
        if (!isTransparent) {
            //非透明色的话就按照原来的方式
            canvas.drawCircle(width / 2.0f, height / 2.0f, height / 2.0f, paint)
        } else if (bmpTransparent != null || createTransparentBitmap()) {
            //透明色的话就用透明色的bitmap
            canvas.drawBitmap(bmpTransparent!!, 0f, 0f, null)
        }

        //然后把strokecolor绘制
        if (strokeWidth > 0) {
            // The ring's radius is half the width minus half the stroke, so the stroke, centred on
            // that radius, ends at the view's edge: width 40 and strokeWidth 4 give radius 18,
            // covering 16 to 20 from the centre.
            canvas.drawCircle(
                width / 2.0f,
                height / 2.0f,
                width / 2.0f - strokeWidth / 2.0f,
                strokePaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 尺寸改变需要重新绘制
        if (bmpTransparent != null) {
            // Only an existing bitmap is rebuilt here, and only when its size no longer matches;
            // when none exists onDraw creates it on demand.
            if (bmpTransparent!!.width != w || bmpTransparent!!.height != h) {
                createTransparentBitmap()
            }
        }
    }
}
