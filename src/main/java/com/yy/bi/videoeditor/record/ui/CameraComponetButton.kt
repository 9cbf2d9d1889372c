/*
 * Draws a circular record button whose look depends on whether recording is on and whether the
 * inner filled disc is enabled, animating between states with one replaceable ValueAnimator. The
 * base class's recording and recordFinish setters call recordStart and recordFinish here, and each
 * builds a fresh animator that drives factor between 0 and 1 and invalidates on every frame. The
 * class listens to its own animator, so isAnimation tracks whether it is running and a cancel
 * resets factor to 0. onDraw reads recording, drawInner, takeVideo, factor and isAnimation
 * together to choose which circles, arc and seconds label to draw.
 */
package com.yy.bi.videoeditor.record.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import app.util.DensityUtil2
import java.util.Locale
import kotlin.jvm.JvmOverloads

class CameraComponetButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : EffectRecordButton(context, attributeSet, defStyleAttr), Animator.AnimatorListener {
    /**
     * A 4dp stroke drawn as the full track ring behind the progress arc, only while recording.
     */
    private val grayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Translucent black fill used in place of the inner disc when drawInner is false; its radius
     * scales with factor.
     */
    private val centerGrayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var scaleAnimatior: ValueAnimator? = null
    /**
     * Animation fraction in 0..1: recordStart moves it up to 1, recordFinish moves it down to 0,
     * and onDraw scales circle radii and label alpha by it.
     */
    private var factor = 0f
    private var isAnimation = false //进入或者退出动画是否在执行

    init {
        grayPaint.color = Color.parseColor("#ffF2F5F7")
        grayPaint.strokeWidth = DensityUtil2.dpToPxF(4f)
        grayPaint.style = Paint.Style.STROKE

        centerGrayPaint.color = 0x66000000
        centerGrayPaint.style = Paint.Style.FILL

        // Overrides the base 24dp text size, because the superclass init block runs before this
        // one.
        textPaint.textSize = DensityUtil2.dpToPxF(18f)
        textPaint.setTypeface(Typeface.DEFAULT_BOLD)

    }


    override fun onAnimationRepeat(animator: Animator?) {

    }

    override fun onAnimationEnd(animator: Animator?) {
        isAnimation = false
    }

    override fun onAnimationCancel(animator: Animator?) {
        //cancel表示动画突然中止，或者没有执行就罢工了，此时应该reset
        isAnimation = false
        factor = 0f
        invalidate()
    }

    override fun onAnimationStart(animator: Animator?) {
        isAnimation = true
    }

    /**
     * Runs from the base recordFinish setter right after recording has been set false, which may
     * already have called recordStart; the animator started there is replaced here.
     */
    override fun recordFinish() {
        // The animator is cancelled before its listeners are removed, so onAnimationCancel still
        // runs on this object and resets factor and isAnimation before the new 1-to-0 animator is
        // built.
        scaleAnimatior?.apply {
            cancel()
            removeAllUpdateListeners()
            removeAllListeners()
        }
        scaleAnimatior = ValueAnimator.ofFloat(1f, 0f).apply {
            repeatCount = 0
            interpolator = LinearInterpolator()
            addUpdateListener {
                factor = it.animatedValue as Float
                invalidate()
            }
            addListener(this@CameraComponetButton)
        }
        // Without the inner disc, factor and isAnimation are preset to match the animator's
        // starting value of 1. This lets the not-recording branch of onDraw draw the shrinking
        // gray disc and fading label.
        if (drawInner){
            scaleAnimatior!!.duration = 100
        }else{
            scaleAnimatior!!.duration = 265
            isAnimation = true
            factor = 1f
        }
        scaleAnimatior!!.start()
    }

    /**
     * Called from the base recording setter on every change of recording, whether to true or to
     * false, so the 0-to-1 animation restarts in both cases.
     */
    override fun recordStart() {
        scaleAnimatior?.apply {
            cancel()
            removeAllUpdateListeners()
            removeAllListeners()
        }
        scaleAnimatior = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            repeatCount = 0
            interpolator = LinearInterpolator()
            addUpdateListener {
                factor = it.animatedValue as Float
                invalidate()
            }
            addListener(this@CameraComponetButton)
        }
        scaleAnimatior!!.start()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.save()
        // While recording, onDraw draws the track ring and a clockwise progress arc from the top.
        // It then draws either the inner disc shrinking to nothing or the gray disc growing,
        // depending on drawInner.
        if (recording) {
            // Restores full opacity after the fade in the not-recording branch lowered it.
            textPaint.alpha = 255
            //只有录制时才需要灰色背景,其它情况下透明
            val radius = width * 1f / 2 - this.radius
            drawRect.set(outerWidth, outerWidth, width - outerWidth, height - outerWidth)
            canvas?.drawCircle(width / 2, height / 2, width * 1.0f / 2 - outerWidth, grayPaint)
            val angle = progress * 360
            canvas?.drawArc(drawRect, -90f, angle, false, outerCirclePaint)
            if (drawInner) {
                if (factor != 1f) {
                    // As factor rises from 0 to 1 the disc shrinks from full size to zero. Once
                    // factor is exactly 1, the elapsed-seconds label takes its place.
                    val smallRadius = radius * (1 - factor)
                    canvas?.drawCircle(width * 1.0f / 2, height * 1.0f / 2, smallRadius, innerCirclePaint)
                } else if (takeVideo) {
                    textPaint.color = Color.BLACK
                    // Elapsed seconds to one decimal, using the US locale so the separator is a
                    // dot. For example, progress 0.5 with max 15000 gives "7.5".
                    val text = String.format(Locale.US, "%.1f", (progress) * max / 1000.0f)
                    textPaint.getTextBounds(text, 0, text.length, textBounds)
                    val fm = textPaint.fontMetricsInt
                    val baseline = (height - fm.bottom.toFloat() + fm.top) / 2 - fm.top
                    canvas?.drawText(text, (width / 2) - textBounds.width() / 2, baseline, textPaint)
                }
            } else {
                // Without the inner disc, the gray disc grows with factor and the label is drawn
                // in white on top of it.
                canvas?.drawCircle(width * 1.0f / 2, height * 1.0f / 2, radius * factor, centerGrayPaint)
                textPaint.color = Color.WHITE
                if (takeVideo) {
                    val text = String.format(Locale.US, "%.1f", (progress) * max / 1000.0f)
                    textPaint.getTextBounds(text, 0, text.length, textBounds)
                    val fm = textPaint.fontMetricsInt
                    val baseline = (height - fm.bottom.toFloat() + fm.top) / 2 - fm.top
                    canvas?.drawText(text, (width / 2) - textBounds.width() / 2, baseline, textPaint)
                }
            }
        } else {
            canvas?.drawCircle(width / 2, height / 2, (width * 1.0f) / 2 - outerWidth, outerCirclePaint)
            // While an animator is running and recording is off, the inner disc grows back as
            // factor falls (radius uses 1 - factor), or the gray disc shrinks with factor.
            if (isAnimation) {
                if (drawInner) {
                    if (factor != 1f) {
                        val radius = (width * 1f / 2 - this.radius) * (1 - factor)
                        canvas?.drawCircle(width * 1.0f / 2, height * 1.0f / 2, radius, innerCirclePaint)
                    }
                } else {
                    canvas?.drawCircle(width * 1.0f / 2, height * 1.0f / 2, (width * 1f / 2 - radius) * factor, centerGrayPaint)
                }
                if (takeVideo) {
                    // The label fades with factor and shows the full max duration rather than
                    // elapsed time, e.g. max 15000 gives "15.0".
                    textPaint.alpha = (255 * factor).toInt()
                    val text = String.format(Locale.US, "%.1f", max / 1000.0f)
                    textPaint.getTextBounds(text, 0, text.length, textBounds)
                    val fm = textPaint.fontMetricsInt
                    val baseline = (height - fm.bottom.toFloat() + fm.top) / 2 - fm.top
                    canvas?.drawText(text, (width / 2) - textBounds.width() / 2, baseline, textPaint)
                }
            } else {
                // At rest the inner disc is drawn at full size, as in the base class.
                if (drawInner) {
                    canvas?.drawCircle(width / 2, height / 2, (width * 1.0f) / 2 - radius, innerCirclePaint)
                }
            }

        }
        canvas?.restore()
    }
}
