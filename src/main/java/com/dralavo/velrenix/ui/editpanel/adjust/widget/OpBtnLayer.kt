/*
 * Draws a dashed frame around a layer with up to six bitmap handle icons at its corners and at the
 * middle of its right edge, and maps touch points back to those handles. Subclasses pick the
 * handles through the bit mask from getVisibleHandles and give the frame position through
 * getLayerBounds. They act on a handle in performOperation, which dispatchOperation forwards to.
 * drawFrame and hitTestHandle both move the one shared handleRect.
 */
package com.dralavo.velrenix.ui.editpanel.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import app.ui.layer.BaseLayer2

import androidx.core.content.ContextCompat

abstract class OpBtnLayer(context: Context) : BaseLayer2(context) {

    /**
     * Each icon is loaded once at construction; a null from getDrawable makes the constructor
     * throw through the !! operator.
     */
    val deleteDrawable = ContextCompat.getDrawable(context, com.dralavo.velrenix.R.drawable.tm_ic_del_layer)!!
    val copyDrawable = ContextCompat.getDrawable(context, com.dralavo.velrenix.R.drawable.tm_ic_copy_layer)!!
    val translateDrawable = ContextCompat.getDrawable(context, com.dralavo.velrenix.R.drawable.tm_ic_translate_layer)!!
    val zoomDrawable = ContextCompat.getDrawable(context, com.dralavo.velrenix.R.drawable.tm_ic_zoom_layer)!!
    val replaceDrawable = ContextCompat.getDrawable(context, com.dralavo.velrenix.R.drawable.tm_ic_replace_layer)!!
    val editDrawable = ContextCompat.getDrawable(context, com.dralavo.velrenix.R.drawable.tm_ic_edit_layout)!!

    private val paint = Paint()

    /**
     * Handle edge length in pixels: with density 2 it is 60, so every handle is a 60 by 60 square
     * centered on its anchor point.
     */
    private val size = 30 * density
    /**
     * drawIcon and hitTestHandle both reuse this rectangle and move it with offsetTo just before
     * use, which keeps its size.
     */
    private val handleRect = RectF(0f, 0f, size, size)

    /**
     * Source rectangle for drawBitmap; drawIcon resets it to the whole bitmap, so the full image
     * is scaled into handleRect.
     */
    private val bitmapRect = Rect(0, 0, size.toInt(), size.toInt())

    fun dispatchOperation(operation: Int) {
        performOperation(operation)
    }

    /**
     * Draws the bitmap centered on (x, y) at handle size, whatever the bitmap's own size; a
     * drawable that is not a BitmapDrawable draws nothing.
     */
    fun drawIcon(c: Canvas, drawable: Drawable, x: Float, y: Float) {

        if (drawable is BitmapDrawable) {
            bitmapRect.set(0, 0, drawable.bitmap.width, drawable.bitmap.height);
            handleRect.offsetTo(x - handleRect.width() / 2f, y - handleRect.height() / 2f)
            c.drawBitmap(
                drawable.bitmap,
                bitmapRect,
                handleRect,
                paint
            )
        }
    }

    // Handle bits: 1 delete, 4 copy, 8 translate, 16 zoom, 32 replace, 64 edit
    fun drawFrame(c: Canvas, frameRect: RectF) {
        // A zero mask returns before the frame rectangle is drawn, so no handles also means no
        // frame.
        val visibleHandles = getVisibleHandles()
        if (visibleHandles == 0) {
            return
        }

        c.drawRect(
            frameRect,
            rectPaint
        )

        // Anchors: delete top-left, copy top-right, translate bottom-left, zoom bottom-right,
        // replace at the middle of the right edge, edit bottom-left.
        if (visibleHandles and 1 != 0) {
            drawIcon(c, deleteDrawable, frameRect.left, frameRect.top)
        }

        if (visibleHandles and 4 != 0) {
            drawIcon(c, copyDrawable, frameRect.right, frameRect.top)
        }

        if (visibleHandles and 8 != 0) {
            drawIcon(c, translateDrawable, frameRect.left, frameRect.bottom)
        }

        if (visibleHandles and 16 != 0) {
            drawIcon(c, zoomDrawable, frameRect.right, frameRect.bottom)
        }

        if (visibleHandles and 32 != 0) {
            drawIcon(c, replaceDrawable, frameRect.right, frameRect.top + frameRect.height() / 2f)
        }

        if (visibleHandles and 64 != 0) {
            drawIcon(c, editDrawable, frameRect.left, frameRect.bottom)
        }
    }

    /**
     * Half the handle edge, 15 times density, which is how far a handle reaches past the frame on
     * each side.
     */
    fun getHalfSize(): Float {
        return size / 2
    }

    /**
     * Returns the bit of the first visible handle, in bit order, whose square holds the point, or
     * 0 if none does; RectF.contains leaves out the right and bottom edges.
     */
    fun hitTestHandle(x: Float, y: Float): Int {
        val visibleHandles = getVisibleHandles()
        if (visibleHandles == 0) {
            return 0
        }

        // The hit areas match the drawn icons only when drawFrame was given this same rectangle as
        // frameRect.
        val layerBounds = getLayerBounds()

        if (visibleHandles and 1 != 0) {
            handleRect.offsetTo(
                layerBounds.left -  handleRect.width() / 2f,
                layerBounds.top - handleRect.height() / 2f
            )
            if (handleRect.contains(x, y)) {
                return 1
            }
        }

        if (visibleHandles and 4 != 0) {
            handleRect.offsetTo(
                layerBounds.right - handleRect.width() / 2f,
                layerBounds.top - handleRect.height() / 2f
            )
            if (handleRect.contains(x, y)) {
                return 4
            }
        }

        if (visibleHandles and 8  != 0) {
            handleRect.offsetTo(
                layerBounds.left - handleRect.width() / 2f,
                layerBounds.bottom - handleRect.height() / 2f
            )
            if (handleRect.contains(x, y)) {
                return 8
            }
        }

        if (visibleHandles and 16   != 0) {
            handleRect.offsetTo(
                layerBounds.right - handleRect.width() / 2f,
                layerBounds.bottom - handleRect.height() / 2f
            )
            if (handleRect.contains(x, y)) {
                return 16
            }
        }

        if (visibleHandles and 32 != 0) {
            handleRect.offsetTo(
                layerBounds.right - handleRect.width() / 2f,
                layerBounds.top + layerBounds.height() / 2f - handleRect.height() / 2f
            )
            if (handleRect.contains(x, y)) {
                return 32
            }
        }

        // Edit shares the bottom-left anchor with translate, so when both bits are set a touch
        // there returns 8.
        if (visibleHandles and 64 != 0) {
            handleRect.offsetTo(
                layerBounds.left - handleRect.width() / 2f,
                layerBounds.bottom - handleRect.height() / 2f
            )
            if (handleRect.contains(x, y)) {
                return 64
            }
        }

        return 0
    }

    // Delete, copy and zoom by default
    open fun getVisibleHandles(): Int {
        // 1 or 4 or 16 is 21; an override may return any mix of the bits tested above.
        return 1 or 4 or 16
    }

    /**
     * Frame outline: a white stroke one density unit wide, with dashes and gaps of 3 density
     * units, created on first use.
     */
    val rectPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = density * 1
            pathEffect = DashPathEffect(floatArrayOf(3 * density, 3 * density), 0.0f)
        }
    }

    abstract fun performOperation(operation: Int)

    abstract fun getLayerBounds(): RectF
}
