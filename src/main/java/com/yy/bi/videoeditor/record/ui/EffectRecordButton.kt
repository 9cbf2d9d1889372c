/*
 * Circular record button view: a ring with an inner filled disc at rest, and a progress arc with a
 * countdown of remaining seconds while recording. State is pushed in through property setters.
 * Setting recording resets progress and calls recordStart; setting recordFinish stops recording,
 * fills the arc and calls recordFinish; progress redraws on each change. Subclasses override
 * recordStart, recordFinish and onDraw to animate these transitions. Taps reach
 * pressListener.onClick only when idle, and onPause reports an aborted recording through the same
 * listener.
 */
package com.yy.bi.videoeditor.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.DensityUtil2
import java.util.Locale
import kotlin.jvm.JvmOverloads

open class EffectRecordButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {
    val outerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val innerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var pressListener: EffectRecordButton.PressListener? = null
    val drawRect = RectF()

    /**
     * Setting this true runs three steps in order. First, recording = false resets progress and
     * calls recordStart, but only if recording was true. Next, completeProgress sets progress to
     * 1. Last, recordFinish runs. Setting it false only redraws.
     */
    var recordFinish = false
        set(value) {
            field = value
            if (recordFinish) {
                recording = false
                completeProgress()
                recordFinish()
            }
            invalidate()
        }

    var recording = false
        set(value) {
            // The guard means that assigning the same value again neither resets progress nor
            // restarts the animation.
            if (field != value) {
                field = value
                progress = 0f
                recordStart()
                invalidate()
            }
        }

    /**
     * Fraction of max that has elapsed, expected in 0..1; the arc sweeps progress * 360 degrees.
     */
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }
    val outerWidth: Float = DensityUtil2.dpToPxF(4f)
    val radius: Float = DensityUtil2.dpToPxF(11f)
    var max = 1000f//拍摄最大时间

    val textBounds = Rect()

    var takeVideo = true

    var drawInner = true
        set(value) {
            field = value
            invalidate()
        }

    var isCameraComponent = false
        set(value) {
            field = value
            invalidate()
        }


    /**
     * As a camera component the view rejects every touch, so its click listener never fires.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (isCameraComponent) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
    }

    init {
        outerCirclePaint.color = Color.parseColor("#ffFF6C1D")
        outerCirclePaint.style = Paint.Style.STROKE
        outerCirclePaint.strokeWidth = outerWidth
        innerCirclePaint.color = Color.parseColor("#ffFF6C1D")
        innerCirclePaint.style = Paint.Style.FILL
        textPaint.color = Color.WHITE
        textPaint.textSize = DensityUtil2.dpToPxF(24f)
        // Clicks are ignored during recording and after it has finished, so onClick is reported
        // only from the idle state.
        setOnClickListener {
            if (!recording && !recordFinish) {
                pressListener?.onClick()
            }
        }

    }

    /**
     * Acts only while recording: the arc is filled, and an abort is reported unless the recording
     * had already finished. The recording flag itself is left unchanged.
     */
    fun onPause() {
        if (recording) {
            completeProgress()
            if (!recordFinish) {
                pressListener?.onRecordAbort()
            }
        }
    }

    open fun recordFinish() {}

    open fun recordStart() {
    }

    fun completeProgress() {
        progress = 1f
    }

    /**
     * Float copies of the view size, updated in onSizeChanged; both stay 0 until the first size
     * change.
     */
    var width = 0f
    var height = 0f
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w.toFloat()
        height = h.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.save()
        if (recording) {
            // Inset by the stroke width so the 4dp arc stays inside the view bounds.
            drawRect.set(0f + outerWidth, 0f + outerWidth, width - outerWidth, height - outerWidth)
            val angle = progress * 360
            canvas?.drawArc(drawRect, -90f, angle, false, outerCirclePaint)
            if (takeVideo) {
                // Counts down the remaining seconds, and "0.0" is shown as "0.1" so the label
                // never reads zero while recording. For example, max 1000 and progress 0.97 leave
                // 0.03, which formats as "0.0" and is shown as "0.1".
                var text = String.format(Locale.US, "%.1f", (1 - progress) * max / 1000.0f)
                if (text.equals("0.0")) {
                    text = "0.1"
                }
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                val fm = textPaint.fontMetricsInt
                // fm.top is negative, so this centres the font's line box vertically. With height
                // 100, top -20 and bottom 5, the baseline is 57.5 and the text spans 37.5 to 62.5.
                val baseline = (height - fm.bottom.toFloat() + fm.top) / 2 - fm.top
                canvas?.drawText(text, (width / 2) - textBounds.width() / 2, baseline, textPaint)
            }
        } else {
            canvas?.drawCircle(width / 2, height / 2, (width * 1.0f) / 2 - outerWidth, outerCirclePaint)

            if (drawInner) {
                canvas?.drawCircle(width / 2, height / 2, (width * 1.0f) / 2 - radius, innerCirclePaint)
            }
        }
        canvas?.restore()
    }

    interface PressListener {
        fun onClick()
        fun onRecordAbort()
    }

}
