/*
 * Hosts a stack of layers in a custom View and hands drawing, touch, resizing and state saving to
 * a LayerManager that is built lazily, redrawing after each change. Drawing is clipped to the edit
 * rectangle set through setEditRect.
 */
package com.dralavo.velrenix.ui.editpanel.adjust.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.ui.layer.BaseLayer2
import app.ui.layer.LayerChangedListener
import app.ui.layer.LayerManager
import app.ui.layer.LayerSelectListener

class TMAdjustView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : View(context, attrs, defStyleAttr), LayerSelectListener {

    private var tmpCount: Int = 0

    /**
     * Starts empty, so every layer is clipped away until setEditRect supplies an area.
     */
    private val clipRect: Rect = Rect()

    init {
        isClickable = true
    }

    private val layerManager: LayerManager by lazy {
        // Built on first use, with this view as its second argument; the view implements
        // LayerSelectListener.
        LayerManager(context, this)
    }

    fun addLayer(layer: BaseLayer2) {
        layerManager.addLayer(layer)
        invalidate()
    }

    fun getSelectedLayer(): BaseLayer2? {
        return layerManager.findActiveLayer()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Saving before the clip and restoring to the returned count keeps the clip from carrying
        // over into later drawing on the canvas.
        tmpCount = canvas.save()
        canvas.clipRect(clipRect)

        layerManager.drawLayers(canvas)
        canvas.restoreToCount(tmpCount)
    }

    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle) {
        layerManager.restoreState(savedInstanceState)
    }

    fun onSaveInstanceStateSerializable(outState: Bundle) {
        layerManager.saveState(outState)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onEditSizeChanged()
        layerManager.onSizeChanged(w, h)
    }

    fun onEditSizeChanged() {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // Returning true for every event keeps this view as the touch target, so the move and up
        // events of a gesture also reach the manager; every event also causes a redraw.
        layerManager.dispatchTouch(motionEvent, motionEvent.x, motionEvent.y)
        invalidate()
        return true
    }

    override fun onLayerSelected(prevLayer: BaseLayer2?, curLayer: BaseLayer2?) {}

    open fun redraw() {
        invalidate()
    }

    fun removeLayer(layer: BaseLayer2) {
        layerManager.removeLayer(layer)
        invalidate()
    }

    fun setEditRect(rect: Rect) {
        clipRect.set(rect)
        invalidate()
    }

    fun setOnLayerChangedListener(listener: LayerChangedListener?) {
        layerManager.listener = listener
    }

    fun setSelectedLayer(layer: BaseLayer2?) {
        layerManager.selectLayer(layer)
        invalidate()
    }

}
