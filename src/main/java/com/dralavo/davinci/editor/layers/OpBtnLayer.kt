/*
 * Base for canvas layers that draw a dashed frame with up to five corner buttons and map taps back
 * to those buttons. Subclasses supply the frame through getTargetRect and may narrow the buttons
 * by overriding getControlFlags. drawControls paints at a given rect and findTouchedHandle tests a
 * tap against getTargetRect, so the two agree only when the drawn rect is the target rect. Both
 * reposition the single shared iconBounds, so only its size stays fixed between calls.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import app.layer.Layer

import com.dralavo.davinci.R

import androidx.core.content.ContextCompat

abstract class OpBtnLayer(context: Context) : Layer(context) {

    /**
     * 各个控制点的图标
     */
    val deleteIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_del_layer)!!
    val copyIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_copy_layer)!!
    val flipIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_h_flip_layer)!!
    val zoomIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_zoom_layer)!!
    val penIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_pen)!!

    /** 画笔 */
    val paint = Paint()


    /** 边框 & 各个point的icon大小 */
    val iconSize = 30f * baseScale
    /**
     * Kept square at iconSize; drawing and hit testing move it with offsetTo and never resize it.
     */
    val iconBounds: RectF = RectF(0f, 0f, iconSize, iconSize)
    /**
     * Overwritten with the bitmap's own size before each draw, so icons are scaled into the
     * iconSize square.
     */
    val iconSrcRect: Rect = Rect(0, 0, iconSize.toInt(), iconSize.toInt())

    /**
     * 控制区域边框的虚线画笔
     */
    val rectPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 1 * baseScale
            pathEffect = DashPathEffect(floatArrayOf(baseScale * 3f, baseScale * 3), 0f)
        }
    }

    /**
     * 各个handle可控项的标志位的OR的结果，默认为删除、复制、水平翻转和放大缩小
     * 0x01: 删除
     * 0x04: 复制
     * 0x08: 水平翻转
     * 0x10: 放大缩小
     * 0x20: 编辑
     */
    open fun getControlFlags(): Int {
        // 29 is 0x01 + 0x04 + 0x08 + 0x10, so edit (0x20) is off by default.
        return 29
    }


    /**
     * Shrinking must keep both sides above three half icons. With baseScale 1 that limit is 45, so
     * a 100-wide layer cannot go to scale 0.4 (40). Growing must stay below scale 15 and three
     * screen widths, and equal scales always pass.
     */
    fun isScaleValid(oldScale: Float, newScale: Float): Boolean {
        return when {
            newScale < oldScale -> // 正在缩小
                width * newScale > getHalfIconSize() * 3 && height * newScale > getHalfIconSize() * 3
            newScale > oldScale -> // 正在放大
                newScale < 15 && width * newScale < screenWidth * 3
            else -> true
        }
    }

    fun setMode(mode: Int) {
        applyMode(mode)
    }


//region 绘制部分

    /**
     * 绘制基本的控制线，以及控制点
     */
    fun drawControls(canvas: Canvas, dst: RectF) {
        val flags = getControlFlags()
        // With no flags set, neither the frame nor any icon is drawn.
        if (flags == 0) {
            return
        }

        canvas.drawRect(dst, rectPaint)

        if ((flags and 0x01) != 0) {
            drawIconCentered(canvas, deleteIcon, dst.left, dst.top)
        }

        if ((flags and 0x04) != 0) {
            drawIconCentered(canvas, copyIcon, dst.right, dst.top)
        }

        if ((flags and 0x08) != 0) {
            drawIconCentered(canvas, flipIcon, dst.left, dst.bottom)
        }

        // Edit shares the bottom-left corner with flip and is drawn after it, so it sits on top
        // when both flags are set.
        if ((flags and 0x20) != 0) {
            drawIconCentered(canvas, penIcon, dst.left, dst.bottom)
        }

        if ((flags and 0x10) != 0) {
            drawIconCentered(canvas, zoomIcon, dst.right, dst.bottom)
        }
    }


    /**
     * 以指定的中心点绘制图形
     * @param canvas 画板
     * @param draw 目标位图
     * @param x 中心点x坐标
     * @param y 中心点y坐标
     */
    fun drawIconCentered(canvas: Canvas, draw: Drawable, x: Float, y: Float) {
        // Only bitmap-backed drawables are drawn; any other drawable leaves nothing at that
        // corner.
        if (draw is BitmapDrawable) {
            iconSrcRect.set(0, 0, draw.bitmap.width, draw.bitmap.height)
            iconBounds.offsetTo(x - iconBounds.width() / 2, y - iconBounds.height() / 2)

            canvas.drawBitmap(draw.bitmap, iconSrcRect, iconBounds, paint)
        }
    }

//endregion


//region 点击处理

    /**
     * 点击检查
     * @return 点中的控制点的标志位，没有点中返回0
     */
    fun findTouchedHandle(x: Float, y: Float): Int {

        // 控制信息
        val flags = getControlFlags()

        // 未指定则直接返回无匹配
        if (flags == 0) {
            return 0
        }

        // Checks run in the order delete, copy, flip, edit, zoom and return the first hit. Where
        // icons overlap at a corner the earlier one wins, so flip wins over edit.
        val targetRect = getTargetRect()

        // 删除
        if (flags and 0x1 != 0) {
            iconBounds.offsetTo(
                targetRect.left - iconBounds.width() / 2,
                targetRect.top - iconBounds.height() / 2
            )
            if (iconBounds.contains(x, y)) {
                return 0x1
            }
        }

        // 复制
        if (flags and 0x4 != 0) {
            iconBounds.offsetTo(
                targetRect.right - iconBounds.width() / 2,
                targetRect.top - iconBounds.height() / 2
            )

            if (iconBounds.contains(x, y)) {
                return 0x4
            }
        }

        // 水平翻转
        if (flags and 0x8 != 0) {
            iconBounds.offsetTo(
                targetRect.left - iconBounds.width() / 2,
                targetRect.bottom - iconBounds.height() / 2
            )

            if (iconBounds.contains(x, y)) {
                return 0x8
            }
        }

        // 编辑
        if (flags and 0x20 != 0) {
            iconBounds.offsetTo(
                targetRect.left - iconBounds.width() / 2,
                targetRect.bottom - iconBounds.height() / 2
            )

            if (iconBounds.contains(x, y)) {
                return 0x20
            }
        }

        // 放大缩小
        if (flags and 0x10 != 0) {
            iconBounds.offsetTo(
                targetRect.right - iconBounds.width() / 2,
                targetRect.bottom - iconBounds.height() / 2
            )

            if (iconBounds.contains(x, y)) {
                return 0x10
            }
        }

        // 都没有点中
        return 0
    }

//endregion

//region 工具方法
    /**
     * 获取图标尺寸的一半
     */
    fun getHalfIconSize(): Float {
        return iconSize / 2
    }


    /**
     * 获取控制图标周边围绕的矩形
     */
    abstract fun getTargetRect(): RectF

    /**
     * Called by setMode with the mode unchanged.
     */
    abstract fun applyMode(mode: Int)
//endregion

}
