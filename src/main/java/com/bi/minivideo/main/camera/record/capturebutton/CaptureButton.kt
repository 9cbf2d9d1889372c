/*
 * Draws an animated round capture button whose look depends only on a frame index: onDraw maps
 * currentFrame through fixed keyframe segments to a ring size, a filled gradient disc size and a
 * fill alpha. startAnimation drives currentFrame with a linear ValueAnimator over a frame range at
 * 30 frames per second, forward or reversed, reporting each new frame to drawListener and
 * redrawing. Animator callbacks keep isAnimating in step and, with fillAfter, pin the last frame.
 * stopAnimation cancels and detaches the animator before every new start and on window detach, and
 * loops must be set before startAnimation to take effect.
 */
package com.bi.minivideo.main.camera.record.capturebutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.bi.minivideo.main.R

import app.beauty.spacing.SpacingPair
import app.util.DensityUtil2

import app.log.Logger

class CaptureButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "CaptureButton"

        /**
         * Each frame lasts 1000 / FPS = 33 ms, since the division is on integers.
         */
        const val FPS = 30
    }

    private var drawRange = SpacingPair(0, 0)
    private var reverse:Boolean=false
    private val buttonColorStart
        = context.resources.getColor(R.color.common_make_start_color_nor)
    private val buttonColorEnd
        = context.resources.getColor(R.color.common_make_end_color_nor)
    /**
     * Both ring gradient endpoints share one value, so the ring is drawn in a single colour.
     */
    private val buttonOutColorStart = -1
    private val buttonOutColorEnd = -1

    /**
     * Base ring width of 2dp in pixels; onDraw rescales it with the view width on every draw.
     */
    private val outerStrokeWidth = DensityUtil2.dip2px(2F)

    private val innerRectF = RectF()

    private val innerPaint =
        Paint()
    private val outerPaint =
        Paint()

    /**
     * Read only in startAnimation: zero or less repeats 99999 times, otherwise the range plays
     * this many times in all.
     */
    var loops: Int = 0
    /**
     * Read when the animation ends, so it can change while the animation runs.
     */
    var fillAfter: Boolean = true

    var drawListener: CaptureButton.FrameListener? = null

    init {
        innerPaint.isAntiAlias = true
        innerPaint.style = Paint.Style.FILL
        outerPaint.isAntiAlias = true
        outerPaint.style = Paint.Style.STROKE
        outerPaint.strokeWidth = outerStrokeWidth.toFloat()
    }

    /**
     * Result is in pixels: for example, interpolate(47, 59, 6, 3) gives dip1 * (47 + round(12 * 3
     * / 6)) = 53 dip.
     */
    fun interpolate(start: Int, end: Int, maxFrame: Int, currFrame: Int): Int {
        return dip1 * (start + Math.round((end - start) * currFrame * 1F / maxFrame))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        var alpha = 1F
        var innerSize = 0
        var outerSize = 0
        var valid = false

        // Branches are tested in order, so a frame on a shared boundary goes to the earlier
        // branch; at frame 3 the ring is 53 dip and the disc 31 dip, because Math.round turns -8.5
        // into -8.
        if (currentFrame in 0..6) {
            innerSize = interpolate(47, 59, 6, currentFrame)
            outerSize =
                interpolate(
                    39,
                    22,
                    6,
                    currentFrame
                ) // 39 -> 22
            interpolate(
                ((20F)).toInt(),
                7,
                6,
                currentFrame
            )
            valid = true

        } else if (currentFrame in 7..16) {
            innerSize = interpolate(59, 51, 9, currentFrame - 7)
            outerSize = dip1 * 22
            valid = true

        } else if (currentFrame in 16..26) {
            // Frame 16 falls to the previous branch, so this one starts at offset 1 and reaches 59
            // at frame 26.
            innerSize = interpolate(51, 59, 9, currentFrame - 16)
            outerSize = dip1 * 22
            valid = true

        } else if (currentFrame in 26..30) {
            innerSize = dip1 * 59

            outerSize = dip1 * 22
            valid = true
        } else if (currentFrame in 31..34) {
            // 到这一步，内外 size 都应该是 0
            innerSize = 0
            outerSize = 0
        } else if (currentFrame in 35..41) {
            // Frames 35 to 41 replay the 0 to 6 opening.
            innerSize = interpolate(47, 59, 6, currentFrame - 35)
            outerSize = interpolate(
                39,
                22,
                6,
                currentFrame - 35
            )
            interpolate(
                ((20F)).toInt(),
                7,
                6,
                currentFrame - 35
            )
            valid = true

        } else if (currentFrame >= 41 && currentFrame <= 48) {
            // Frame 41 falls to the previous branch, so this grows the ring from 42 to 48 while
            // the disc shrinks to zero and fades out.
            innerSize = interpolate(59, 73, 7, currentFrame - 41)
            outerSize = interpolate(
                22,
                0,
                7,
                currentFrame - 41
            )
            interpolate(
                7,
                0,
                7,
                currentFrame - 41
            )
            valid = true

            // For frame 44, alpha = 1 - 3/7 ≈ 0.571, which gives a paint alpha of 145.
            alpha = (1 - ((currentFrame - 41) * 1F / 7)) // 1 -> 0
        } else if (currentFrame in 48..57) {
            innerSize = interpolate(73, 59, 9, currentFrame - 48)
            outerSize = 0
            valid = true

        } else if (currentFrame in 57..67) {
            innerSize = interpolate(59, 73, 9, currentFrame - 57)
            outerSize = 0
            valid = true

        } else if (currentFrame >= 67) {
            innerSize = dip1 * 73
            outerSize = 0
            valid = true
        } else {
            // Only negative frames reach here; the ring is then drawn with a radius of just half
            // its stroke width.
            innerSize = 0
            outerSize = 0
            valid = true
        }
        if (!valid) return
        innerPaint.alpha = (255 * alpha).toInt()

        // Keyframe sizes are in dip against a 77 dip design, so a view 77 dip wide gets scale 0.7,
        // turning 59 dip into about 41 dip.
        val sizeScale = (width / (77F * dip1).toFloat()) * 0.7f
        innerSize = (innerSize * sizeScale).toInt()
        outerSize = (outerSize * sizeScale).toInt()
        var strokeWidth = outerStrokeWidth * sizeScale
        outerPaint.strokeWidth = strokeWidth
        outerPaint.shader = LinearGradient(
            0F, 0F, width * 1F, 0F,
            buttonOutColorStart, buttonOutColorEnd, Shader.TileMode.MIRROR
        )

        // innerSize sets the stroked ring; adding half the stroke puts the inner edge of the
        // stroke on a radius of innerSize / 2.
        canvas?.drawCircle(
            width / 2f,
            height / 2f,
            innerSize / 2F + strokeWidth / 2,
            outerPaint
        )
        // The filled disc is skipped once outerSize is zero, which holds for every frame from 48
        // on.
        if (outerSize != 0) {
            innerRectF.set(
                width / 2F - outerSize / 2F,
                height / 2F - outerSize / 2F,
                width / 2F + outerSize / 2F,
                height / 2F + outerSize / 2F
            )
            // The gradient spans from the disc's width to x = 0 in view coordinates, not from the
            // disc's own edges; MIRROR tiling repeats it beyond that span.
            innerPaint.shader = LinearGradient(
                innerRectF.width() * 1F, 0F, 0F, 0F,
                buttonColorStart, buttonColorEnd, Shader.TileMode.MIRROR
            )
            canvas?.drawCircle(
                innerRectF.centerX(),
                innerRectF.centerY(),
                innerRectF.width() / 2,
                innerPaint
            )
        }

        Logger.info(TAG, "draw keyframe = $currentFrame")

    }

    private var animator: ValueAnimator? = null

    var currentFrame = 0
    private val dip1 = DensityUtil2.dip2px(1F)

    fun startAnimation(drawRange: SpacingPair, reverse:Boolean=false) {
        stopAnimation()
        this.drawRange=drawRange
        this.reverse=reverse
        var startFrame = drawRange.location
        var endFrame = drawRange.location + drawRange.length - 1
        // A length of zero or less collapses the range to the single start frame.
        if (startFrame > endFrame) {
            endFrame = startFrame
        }
        animator = ValueAnimator.ofInt(drawRange.location, endFrame)

        animator?.interpolator = LinearInterpolator()
        // For location 35 and length 14, frames 35 to 48 last 14 × 33 = 462 ms.
        animator?.duration = (1000 / FPS * (endFrame - startFrame + 1)).toLong()
        animator?.repeatCount =
            if (loops <= 0) {
                99999
            } else {
                // repeatCount counts extra runs after the first one, so this is loops - 1.
                loops - 1
            }
        Logger.info("jdoe",
            "from = " + startFrame + ", end = " + endFrame + ", range location = " + drawRange.location + ", range = " + drawRange.length
        )
        Logger.info(TAG,
            "draw frame, from " + startFrame + " to " + endFrame + " , reverse = " + reverse + "," + " duration = " + animator?.duration + ", range location = " + drawRange.location + ", \" +\n" +
                    "            \"range = " + drawRange.length)
        animator?.addUpdateListener { animation ->
            val keyFrame: Int = animator?.animatedValue as Int
            // The animator updates on every display frame, so only a frame change notifies
            // drawListener and triggers a redraw.
            if (currentFrame != keyFrame) {
                currentFrame = keyFrame
                Logger.info(TAG, "update frame listener = $currentFrame")
                drawListener?.onFrame(currentFrame,reverse)
                invalidate()
            }
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
                stopAnimation()
                // Leaves currentFrame on the frame where playback stopped: startFrame when
                // reversed, endFrame otherwise.
                if (fillAfter) {
                    if (reverse) {
                        currentFrame=startFrame
                    } else {
                        currentFrame=endFrame
                    }
                }
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }
        })
        if (reverse) {
            // reverse() plays from endFrame down to startFrame.
            animator?.reverse()
        }else{
            animator?.start()
        }
    }

    fun stopAnimation() {
        Logger.info(TAG, "stop animation")
        // cancel runs before the listeners are removed, so the old animator's onAnimationCancel
        // still clears isAnimating.
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    /**
     * Set only by the animator's start, cancel and end callbacks.
     */
    var isAnimating:Boolean=false
        private set


    /**
     * Called once for each distinct frame, before the view redraws.
     */
    interface FrameListener {
        /**
         * @param currentFrame 当前帧数
         * [reverse] 动画方向是否翻转
         */
        fun onFrame(currentFrame:Int,reverse:Boolean)
    }
}
