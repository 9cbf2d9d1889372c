package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.bi.minivideo.main.camera.record.game.http.PcmInfo

/**
 * The clip panel's wave strip: the whole track drawn as bars (from the beat config's loudness
 * list when there is one), of which one page (onePageWidth px) is the clip length. Dragging the
 * strip moves the clip start; the listener hears the start time (ms) while dragging and once the
 * drag ends, with the clip length (ms). start() runs the play mark across the clip window.
 */
class MusicWaveLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface OnMusicScrollListener {
        fun onMusicScrolling(startTime: Int)
        fun onMusicScrollDone(startTime: Int, duration: Int)
    }

    private var listener: OnMusicScrollListener? = null
    private var cutDurationS = 15
    private var onePageWidth = 0
    private var musicDurationMs = 0
    private var beats: List<PcmInfo>? = null
    private var offsetPx = 0f
    private var lastX = 0f
    private var playStartAt = 0L
    private var playDurationMs = 0
    private var pausedAt = 0L
    private var running = false
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xFF, 0x4A, 0x6E) }

    fun setOnMusicScrollListener(listener: OnMusicScrollListener?) {
        this.listener = listener
    }

    /** The clip length in seconds. */
    fun setCutMusicDuring(seconds: Int) {
        cutDurationS = if (seconds > 0) seconds else 15
        invalidate()
    }

    fun setOnePageWidth(width: Int) {
        onePageWidth = width
        invalidate()
    }

    fun setBeatData(pcmInfos: List<PcmInfo>?) {
        beats = pcmInfos
        invalidate()
    }

    fun setMusicDuration(durationMs: Int) {
        musicDurationMs = durationMs
        invalidate()
    }

    private fun pageWidth(): Int = if (onePageWidth > 0) onePageWidth else width

    private fun clipMs(): Int = cutDurationS * 1000

    private fun maxOffset(): Float {
        if (musicDurationMs <= clipMs() || pageWidth() <= 0) return 0f
        return (musicDurationMs - clipMs()).toFloat() * pageWidth() / clipMs()
    }

    private fun startTimeMs(): Int = if (pageWidth() <= 0) 0 else (offsetPx * clipMs() / pageWidth()).toInt()

    /** Moves the clip window so it starts at timeMs and reports the end of the scroll. */
    fun scrollToByTime(timeMs: Int) {
        offsetPx = if (pageWidth() <= 0) 0f else (timeMs.toFloat() * pageWidth() / clipMs()).coerceIn(0f, maxOffset())
        invalidate()
        listener?.onMusicScrollDone(startTimeMs(), clipMs())
    }

    /** Runs the play mark over durationMs (0: the clip length). */
    fun start(durationMs: Int) {
        playDurationMs = if (durationMs > 0) durationMs else clipMs()
        playStartAt = SystemClock.uptimeMillis()
        running = true
        postInvalidateOnAnimation()
    }

    fun resume() {
        if (running || playDurationMs <= 0) return
        val elapsed = pausedAt - playStartAt
        if (playStartAt > 0L && elapsed >= 0L && elapsed < playDurationMs) {
            playStartAt = SystemClock.uptimeMillis() - elapsed
            running = true
            postInvalidateOnAnimation()
        } else start(playDurationMs)
    }

    fun stop(reset: Boolean) {
        if (running && !reset) pausedAt = SystemClock.uptimeMillis()
        running = false
        if (reset) playStartAt = 0L
        invalidate()
    }

    fun onDestroy() {
        running = false
        listener = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                stop(true)
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offsetPx = (offsetPx + lastX - event.x).coerceIn(0f, maxOffset())
                lastX = event.x
                invalidate()
                listener?.onMusicScrolling(startTimeMs())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onMusicScrollDone(startTimeMs(), clipMs())
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val page = pageWidth()
        if (page <= 0 || height <= 0) return
        val barW = 6f * resources.displayMetrics.density
        val played = if (running && playDurationMs > 0) {
            val f = (SystemClock.uptimeMillis() - playStartAt).toFloat() / playDurationMs
            if (f >= 1f) running = false
            f.coerceIn(0f, 1f) * page
        } else 0f
        var x = 0f
        while (x < width) {
            val timeMs = ((offsetPx + x) * clipMs() / page).toLong()
            if (musicDurationMs in 1 until timeMs) break
            val level = beatLevel(timeMs)
            val h = height * (0.2f + 0.8f * level)
            val top = (height - h) / 2
            canvas.drawRect(x, top, x + barW * 0.6f, top + h, if (x < played) playedPaint else barPaint)
            x += barW
        }
        if (running) postInvalidateOnAnimation()
    }

    /** 0..1: the loudness near timeMs from the beat data, or a fixed pattern without it. */
    private fun beatLevel(timeMs: Long): Float {
        val list = beats
        if (list.isNullOrEmpty()) return (((timeMs / 200) * 37 % 10) / 10f)
        var lo = 0
        var hi = list.size - 1
        while (lo < hi) {
            val mid = (lo + hi) / 2
            if (list[mid].time < timeMs) lo = mid + 1 else hi = mid
        }
        return (list[lo].strengthRatio / 100f).coerceIn(0f, 1f)
    }
}
