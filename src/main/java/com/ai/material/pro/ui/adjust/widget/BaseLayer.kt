package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent

/**
 * A layer drawn and touched inside [ProAdjustView]; [LayerManager] keeps the list, the selection
 * and routes the touches.
 */
abstract class BaseLayer(val context: Context) {

    /**
     * Given by [LayerManager.addLayer] in the order of adding, so a recreated screen that adds its
     * layers in the same order restores the same layer's state.
     */
    internal var layerId: Int = 0

    var isSelected = false

    private var changedListener: OnLayerChangedListener? = null

    val onLayerChangedListener: OnLayerChangedListener?
        get() = changedListener

    fun setOnLayerChangedListener(listener: OnLayerChangedListener?) {
        changedListener = listener
    }

    abstract fun draw(canvas: Canvas)

    /** True when a touch-down at the event's point belongs to this layer. */
    abstract fun canHandleTouchEvent(event: MotionEvent): Boolean

    abstract fun onTouchEvent(event: MotionEvent)

    open fun notifyCurrSelectLayer(layer: BaseLayer?) {
        isSelected = layer == this
    }

    open fun handleViewTouchMoveEvent(event: MotionEvent) {}

    open fun handleViewTouchUpEvent(event: MotionEvent) {}

    open fun onSaveInstanceState(outState: Bundle) {}

    open fun onRestoreInstanceState(savedInstanceState: Bundle) {}
}
