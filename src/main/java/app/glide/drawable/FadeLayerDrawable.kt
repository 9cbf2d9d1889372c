/*
 * Each layer has a start and an end opacity, and its shown opacity moves linearly between them
 * with the uptime elapsed over duration. draw scales each layer's current opacity by the
 * drawable's own alpha and invalidates itself until progress reaches 1, then folds the end
 * opacities into the start ones. Layer callbacks are forwarded, so a layer that changes or
 * animates redraws through this drawable.
 */
package app.glide.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * Layers drawn one over the other (null layers are skipped), each with its own opacity. At first
 * only layer 0 (the placeholder) shows. [startTransition] fades a layer in over the cross-fade
 * duration; with [crossFade] the other layers fade out at the same time, otherwise they stay
 * under it. [startTransitionWithoutFade] jumps straight to that end state.
 */
class FadeLayerDrawable(
    private val layers: Array<Drawable?>,
    private val crossFade: Boolean,
) : Drawable(), Drawable.Callback {

    private var duration = 300
    /**
     * Opacities run 0..255 per layer; while no fade is running, progress is 1, so each layer shows
     * its endAlphas value.
     */
    private val startAlphas = IntArray(layers.size)
    private val endAlphas = IntArray(layers.size)
    private var startTime = 0L
    private var fading = false
    private var alpha = 255

    init {
        if (layers.isNotEmpty()) {
            startAlphas[0] = 255
            endAlphas[0] = 255
        }
        layers.forEach { it?.callback = this }
    }

    fun setCrossFadeDuration(durationMs: Int) {
        duration = durationMs.coerceAtLeast(0)
    }

    fun startTransition(index: Int) {
        if (index !in layers.indices) return
        setEnd(index)
        startTime = SystemClock.uptimeMillis()
        // A zero duration skips the animation: start is set to end, so the next draw shows the end
        // state at once.
        fading = duration > 0
        if (!fading) startAlphas.indices.forEach { startAlphas[it] = endAlphas[it] }
        invalidateSelf()
    }

    fun startTransitionWithoutFade(index: Int) {
        if (index !in layers.indices) return
        setEnd(index)
        endAlphas.copyInto(startAlphas)
        fading = false
        invalidateSelf()
    }

    /** Starts from the opacities shown now and sets the end state for showing [index]. */
    private fun setEnd(index: Int) {
        // Reading the current opacities first lets a transition started mid-fade continue from
        // what is on screen; a layer halfway from 0 to 255 restarts from 127.
        val now = IntArray(layers.size) { currentAlpha(it) }
        now.copyInto(startAlphas)
        for (i in layers.indices) {
            endAlphas[i] = when {
                i == index -> 255
                crossFade -> 0
                else -> now[i]
            }
        }
    }

    private fun progress(): Float {
        if (!fading) return 1f
        // duration is above zero here, because fading is only set when it is; 150 ms into a 300 ms
        // fade gives 0.5.
        val p = (SystemClock.uptimeMillis() - startTime).toFloat() / duration
        return p.coerceIn(0f, 1f)
    }

    private fun currentAlpha(i: Int): Int {
        val p = progress()
        return (startAlphas[i] + (endAlphas[i] - startAlphas[i]) * p).toInt()
    }

    override fun draw(canvas: Canvas) {
        val done = progress() >= 1f
        for (i in layers.indices) {
            val layer = layers[i] ?: continue
            // A layer at 200 with the drawable's alpha at 128 draws at 100.
            val a = currentAlpha(i) * alpha / 255
            if (a <= 0) continue
            layer.alpha = a
            layer.draw(canvas)
        }
        if (done) {
            // Folding end into start once the fade ends keeps currentAlpha unchanged after fading
            // turns false.
            if (fading) {
                fading = false
                endAlphas.copyInto(startAlphas)
            }
        } else {
            invalidateSelf()
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        layers.forEach { it?.bounds = bounds }
    }

    override fun getIntrinsicWidth(): Int = layers.maxOfOrNull { it?.intrinsicWidth ?: -1 } ?: -1

    override fun getIntrinsicHeight(): Int = layers.maxOfOrNull { it?.intrinsicHeight ?: -1 } ?: -1

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    override fun getAlpha(): Int = alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        layers.forEach { it?.colorFilter = colorFilter }
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
