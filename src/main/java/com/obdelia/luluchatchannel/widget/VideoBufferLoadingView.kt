/*
 * Draws a shimmer: a band drawWidth wide, filled with a gradient from transparent to half-white
 * and back to transparent. The band moves 25 px right on each frame, and the view redraws itself
 * continuously while running. startAnim loops the sweep, and endAnim lets the current sweep finish
 * and then stop.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class VideoBufferLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var mProgress = 0 //进度

    // 颜色
    private var colors = IntArray(3)

    private var drawWidth = 200
    private var mPaint: Paint = Paint()//画笔
    /**
     * 颜色1、2   “#00ffffff”以00开头
     */
    private var color1 = Color.parseColor("#00ffffff")

    private var color2 = Color.parseColor("#80ffffff")

    private var startAnim = false//是否播放渐变动画 默认false

    private var animToEnd = false//是否播放渐变动画到末尾 默认false

    /**
     * Acts only while looping; onDraw then finishes the current sweep and stops.
     */
    fun endAnim() {
        if (startAnim) {
            startAnim = false
            animToEnd = true
            postInvalidate()
        }
    }

    fun startAnim() {

        // A stop is pending, so looping resumes from the current position; onDraw is still posting
        // frames, so no reset or invalidate is needed.
        if (animToEnd) {
            startAnim = true
            animToEnd = false
        } else {
            if (startAnim) {
                return
            } else {
                startAnim = true
                animToEnd = false
                mProgress = 0
                postInvalidate() //在子线程可以用这个。
            }
        }

    }

    override fun onDraw(canvas: Canvas) {


        if (startAnim || animToEnd) {
            // 设置显示的颜色
            val linearGradient = LinearGradient(
                mProgress.toFloat(),
                0F,
                (mProgress + drawWidth).toFloat(),
                height.toFloat(),
                colors,
                null,
                Shader.TileMode.CLAMP
            )
            mPaint.setShader(linearGradient)
            canvas.drawRect(
                mProgress.toFloat(),
                0F,
                mProgress.toFloat() + drawWidth,
                height.toFloat(),
                mPaint
            )
            if (!animToEnd) {
                mProgress += 25
                // Example: width 1080 wraps at 1350, giving 54 frames per sweep, so the band fully
                // leaves the right edge.
                if (mProgress >= width * 1.25) {
                    mProgress = 0
                }
            } else {
                mProgress += 25
                if (mProgress >= width * 1.25) {
                    mProgress = 0
                    // With startAnim already false, clearing this ends the redraw loop.
                    animToEnd = false
                }

            }
            // 不断重绘制再根据坐标位置绘制颜色 既可产生闪动的效果
            postInvalidate()
        }

    }

    init {
        mPaint.isAntiAlias = true
        // Symmetric colours make the band fade out at both edges.
        colors[0] = color1
        colors[1] = color2
        colors[2] = color1
        drawWidth = dip2px(context, 150F)
    }

    fun dip2px(context: Context?, dpValue: Float): Int {
        if (context == null) {
            return dpValue.toInt()
        }
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel; for example, 150 dp at density 2.625 gives 394.25, which
        // becomes 394.
        return (dpValue * scale + 0.5f).toInt()
    }
}
