/*
 * An ImageView that clips its drawing to a rectangle whose corners can each be rounded with one
 * shared radius. Attributes read once in the constructor give the radius, which corners to round
 * and whether to force a square shape. onLayout turns the radius into four corner squares based on
 * the current size, and onDraw joins them into a clip path. onDraw therefore relies on a layout
 * pass having run first.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.yy.bi.videoeditor.common.R
import kotlin.jvm.JvmOverloads

open class VeCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ImageView(context, attrs, defStyle) {

    private var viewWidth = 0
    private var viewHeight = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * Each corner rect is a square of side 2 × radius placed in its corner of the view. The
     * quarter arc drawn inside it forms the rounded corner.
     */
    private var upperLeftRectF = RectF(0f, 0f, 0f, 0f)
    private var upperRightRectF = RectF(0f, 0f, 0f, 0f)
    private var lowerLeftRectF = RectF(0f, 0f, 0f, 0f)
    private var lowerRightRectF = RectF(0f, 0f, 0f, 0f)
    private var enableLeftTopCorner = true
    private var enableRightTopCorner = true
    private var enableLeftBottomCorner = true
    private var enableRightBottomCorner = true
    /**
     * Radius in pixels, 0 when the attribute is unset. With 0, every corner square collapses onto
     * its corner point.
     */
    private var radius: Int

    private var widthEqualHeight = false

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.VeCornerImageView)
        radius =
            typedArray.getDimensionPixelSize(
                R.styleable.VeCornerImageView_radius,
                0
            )
        enableLeftTopCorner =
            typedArray.getBoolean(
                R.styleable.VeCornerImageView_enableLeftTopCorner,
                true
            )
        enableRightTopCorner =
            typedArray.getBoolean(
                R.styleable.VeCornerImageView_enableRightTopCorner,
                true
            )
        enableLeftBottomCorner =
            typedArray.getBoolean(
                R.styleable.VeCornerImageView_enableLeftBottomCorner,
                true
            )
        enableRightBottomCorner =
            typedArray.getBoolean(
                R.styleable.VeCornerImageView_enableRightBottomCorner,
                true
            )
        widthEqualHeight =
            typedArray.getBoolean(
                R.styleable.VeCornerImageView_width_equal_height,
                false
            )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // save and restore limit the clip to this call, so the path does not clip anything drawn
        // after onDraw returns.
        canvas.save()
        path.rewind()
        if (enableLeftTopCorner) {
            // The path runs clockwise from the top-left. Android measures angles clockwise from 3
            // o'clock, so starting at -180 and sweeping 90 draws the arc from the left edge up to
            // the top edge. addArc starts a new contour at that arc.
            path.addArc(
                upperLeftRectF,
                -180f,
                90f
            )
        } else {
            path.moveTo(upperLeftRectF.left, upperLeftRectF.top)
        }
        if (enableRightTopCorner) {
            // Because forceMoveTo is false, arcTo first draws a straight line from the current
            // point to the start of the arc, and that line forms the top edge. The right, bottom
            // and left edges below are made the same way.
            path.arcTo(
                upperRightRectF,
                -90f,
                90f,
                false
            )
        } else {
            path.lineTo(upperRightRectF.right, upperRightRectF.top)
        }
        if (enableRightBottomCorner) {
            path.arcTo(
                lowerRightRectF,
                0f,
                90f,
                false
            )
        } else {
            path.lineTo(
                lowerRightRectF.right, lowerRightRectF.bottom
            )
        }
        if (enableLeftBottomCorner) {
            path.arcTo(
                lowerLeftRectF,
                90f,
                90f,
                false
            )
        } else {
            path.lineTo(
                lowerLeftRectF.left, lowerLeftRectF.bottom
            )
        }
        // close draws the last stretch of the left edge back to the point where the path began.
        path.close()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        viewHeight = height

        upperLeftRectF.left = 0f
        upperLeftRectF.top = 0f
        upperLeftRectF.right = (radius * 2).toFloat()
        upperLeftRectF.bottom = (radius * 2).toFloat()

        // For example, radius 8 in a 100 × 60 view gives an upper-right square of 84..100 by 0..16
        // and a lower-left square of 0..16 by 44..60.
        upperRightRectF.left = (viewWidth - radius * 2).toFloat()
        upperRightRectF.top = 0f
        upperRightRectF.right = viewWidth.toFloat()
        upperRightRectF.bottom = (radius * 2).toFloat()

        lowerLeftRectF.left = 0f
        lowerLeftRectF.top = (viewHeight - radius * 2).toFloat()
        lowerLeftRectF.right = (radius * 2).toFloat()
        lowerLeftRectF.bottom = viewHeight.toFloat()

        lowerRightRectF.left = (viewWidth - radius * 2).toFloat()
        lowerRightRectF.top = (viewHeight - radius * 2).toFloat()
        lowerRightRectF.right = viewWidth.toFloat()
        lowerRightRectF.bottom = viewHeight.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (widthEqualHeight) {
            // Height takes the measured width, so a view measured 100 wide becomes 100 × 100
            // whatever height the spec asked for.
            setMeasuredDimension(measuredWidth, measuredWidth)
        }
    }
}
