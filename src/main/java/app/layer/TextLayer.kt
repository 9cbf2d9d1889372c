/*
 * Keeps the text, text colour and box colour, and redraws the layer's bitmap from all three each
 * time any one of them changes, so the inherited ImageLayer moving, scaling and rotating acts on
 * the new image. Touch handling records where a gesture began and whether the layer was already
 * selected, decides on release whether it was a tap, and then always passes the event on to
 * ImageLayer. copy() builds a new layer from the same state, shifted slightly.
 */
package app.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * A text sticker: the text (one or more lines) is rendered in textColor on a rounded bgColor box
 * into a bitmap, which then moves, scales and rotates like an image layer. A tap on the selected
 * layer asks the listener to edit the text.
 */
class TextLayer(context: Context) : ImageLayer(context) {
    /**
     * Set only through setText/updateText, and both redraw; empty text is measured and drawn as a
     * single space, so the bitmap keeps the size of one line.
     */
    var text: String = ""
        private set
    var textColor: Int = Color.WHITE
        private set
    var bgColor: Int = Color.TRANSPARENT
        private set

    /**
     * Sized by baseScale, the same factor that sets the padding, the tap slop and the copy offset.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 24 * baseScale }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var downX = 0f
    private var downY = 0f
    /**
     * Whether the layer was selected at ACTION_DOWN; a tap asks for editing only when it was, so a
     * tap that finds the layer unselected does not.
     */
    private var wasSelected = false

    fun setText(content: String) {
        text = content
        render()
    }

    fun updateText(content: String) = setText(content)

    fun updateForegroundColor(color: Int) {
        textColor = color
        render()
    }

    fun updateBackgroundColor(color: Int) {
        bgColor = color
        render()
    }

    /** Redraws the text bitmap, one row per line of the text. */
    private fun render() {
        // split('\n') keeps blank lines, so "a\n\nb" gives three rows and the middle one is empty.
        val lines = if (text.isEmpty()) listOf(" ") else text.split('\n')
        textPaint.color = textColor
        bgPaint.color = bgColor
        val pad = 8 * baseScale
        val fm = textPaint.fontMetrics
        // ascent is negative, so descent minus ascent is the full positive height of a row.
        val lineHeight = fm.descent - fm.ascent
        var w = 0f
        for (line in lines) w = max(w, textPaint.measureText(line))
        // For example, a widest line of 100px with pad 8 gives ceil(116) = 116; coerceAtLeast(1)
        // keeps createBitmap from getting a zero size.
        val bw = ceil(w + pad * 2).toInt().coerceAtLeast(1)
        val bh = ceil(lineHeight * lines.size + pad * 2).toInt().coerceAtLeast(1)
        val bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // With a transparent background no box is drawn, so only the glyphs are opaque.
        if (bgColor != Color.TRANSPARENT) {
            canvas.drawRoundRect(RectF(0f, 0f, bw.toFloat(), bh.toFloat()), pad, pad, bgPaint)
        }
        // Row i has its baseline at pad - ascent + i*lineHeight: the first row's top sits at the
        // padding and each later row is one lineHeight lower.
        lines.forEachIndexed { i, line ->
            canvas.drawText(line, pad, pad - fm.ascent + i * lineHeight, textPaint)
        }
        // Each render makes a new bitmap and hands it to ImageLayer through this property.
        bitmap = bmp
    }

    override fun onDrag(event: MotionEvent, dx: Float, dy: Float) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = dx
                downY = dy
                wasSelected = isSelected
            }
            MotionEvent.ACTION_UP -> {
                val slop = 4 * baseScale
                // A tap is a release within 4*baseScale of the down point on both axes, inside the
                // layer, which was selected at down; at baseScale 2, a 7px move still counts and
                // an 8px move does not.
                if (wasSelected && abs(dx - downX) < slop && abs(dy - downY) < slop && containsPoint(dx, dy)) {
                    listener?.onEditText(this)
                }
            }
        }
        // Runs after the tap check for every action, so dragging still works when a tap asks for
        // editing.
        super.onDrag(event, dx, dy)
    }

    /**
     * The colours go straight into the fields before setText, so its one render already uses them;
     * the copy is shifted by 5*baseScale on both axes.
     */
    override fun copy(): ImageLayer {
        val layer = TextLayer(context)
        layer.textColor = textColor
        layer.bgColor = bgColor
        layer.setText(text)
        layer.imageScale = imageScale
        layer.imageRotation = imageRotation
        layer.imageAlpha = imageAlpha
        layer.translateX = translateX + baseScale * 5.0f
        layer.translateY = translateY + baseScale * 5.0f
        layer.listener = listener
        return layer
    }
}
