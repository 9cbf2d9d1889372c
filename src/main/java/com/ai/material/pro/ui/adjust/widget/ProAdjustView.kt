/*
 * Drawing, sizing and touch are handed to a LayerManager that is built with this view as its
 * LayerMangerCallback. The manager's layer events pass through the forwarder, which redraws for
 * changes and selection and then relays them to the outer listener. The forwarder reads the
 * listener field at each event, so a listener that is null at that moment misses it. Public calls
 * that add or remove layers, or change the edit rect or the selection, redraw themselves
 * afterwards.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The view over the video where the effect layers are drawn, selected and moved. Layer events go
 * to the listener set with [setOnLayerChangedListener] (set it before adding layers), and every
 * change redraws the view.
 */
class ProAdjustView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), LayerMangerCallback {

    private val layerManager = LayerManager(context, this)
    private var listener: OnLayerChangedListener? = null
    private val editRect = Rect()

    /**
     * The forwarder redraws only for changes and selection. Clone, delete, edit and replace go
     * straight to the listener without a redraw.
     */
    private val forwarder = object : OnLayerChangedListener {
        override fun onLayerChanged(layer: BaseLayer) {
            invalidate()
            listener?.onLayerChanged(layer)
        }

        override fun onLayerClone(layer: BaseLayer) {
            listener?.onLayerClone(layer)
        }

        override fun onLayerDeleted(layer: BaseLayer) {
            listener?.onLayerDeleted(layer)
        }

        override fun onLayerEdit(layer: BaseLayer) {
            listener?.onLayerEdit(layer)
        }

        override fun onLayerReplaced(layer: BaseLayer) {
            listener?.onLayerReplaced(layer)
        }

        override fun onLayerSelected(layer: BaseLayer?) {
            invalidate()
            listener?.onLayerSelected(layer)
        }
    }

    /**
     * This runs after layerManager and forwarder are initialized, since Kotlin runs property
     * initializers and init blocks in the order they are declared.
     */
    init {
        layerManager.setOnLayerChangedListener(forwarder)
    }

    var selectedLayer: BaseLayer?
        get() = layerManager.selectedLayer
        set(value) {
            // The view redraws after handing the selection to the manager, whatever the manager
            // reports back.
            layerManager.setSelectedLayer(value)
            invalidate()
        }

    fun setOnLayerChangedListener(listener: OnLayerChangedListener?) {
        this.listener = listener
    }

    /** The part of the view the video occupies; touches outside it clear the selection. */
    fun setEditRect(rect: Rect) {
        editRect.set(rect)
        invalidate()
    }

    fun addLayer(layer: BaseLayer) {
        layerManager.addLayer(layer)
        invalidate()
    }

    fun removeLayer(layer: BaseLayer) {
        layerManager.removeLayer(layer)
        invalidate()
    }

    fun setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop: Boolean) {
        layerManager.setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The manager gets the new size before the next onDraw, so layers are drawn against the
        // current bounds.
        layerManager.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layerManager.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // An empty edit rect lets a down anywhere through. A selected layer also lets a down
        // through, even outside the rect.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && !editRect.isEmpty &&
            !editRect.contains(event.x.toInt(), event.y.toInt()) && selectedLayer == null
        ) {
            // Returning false on ACTION_DOWN makes Android stop sending the rest of that gesture
            // here. For example, with a rect of (0,0,100,100), no selection and a down at
            // (150,50), the whole gesture is dropped.
            return false
        }
        // Each event that gets this far reaches the manager with the first pointer's view
        // coordinates. Returning true keeps the gesture's later events coming to this view.
        layerManager.onTouchEvent(event, event.x, event.y)
        invalidate()
        return true
    }

    /**
     * From the callback, selection only triggers a redraw; the outer listener hears of it through
     * the forwarder.
     */
    override fun onLayerSelected(curr: BaseLayer?, last: BaseLayer?) {
        invalidate()
    }

    override fun redraw() {
        invalidate()
    }
}
