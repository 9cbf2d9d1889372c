/*
 * Keeps an ordered list of editable layers, decides which one is selected, and routes touches,
 * drawing and state saving to them. List order is the stacking order: draw walks the list from the
 * start, while a touch-down hit test walks it from the end, so later layers win. Selection is held
 * both in each layer's isSelected flag and in the currSelectedLayer/lastSelectedLayer pair. Every
 * change goes through notifyCurrSelectLayerChanged, which tells all layers, the callback and the
 * listener. Move and up events after a down reach the selected layer directly only when that down
 * hit the layer that was already selected.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent

class LayerManager(val context: Context, val callback: LayerMangerCallback) {
    /**
     * Set by setSelectedLayer, by a touch-down or by a removal; lastSelectedLayer holds the value
     * it replaced, and onTouchEvent compares the two.
     */
    private var currSelectedLayer: BaseLayer? = null
    private var lastSelectedLayer: BaseLayer? = null
    private var worldWidth = 0
    private var worldHeight = 0
    private val allLayers = ArrayList<BaseLayer>()
    /**
     * When true, each selection notification moves the newly selected layer to the end of
     * allLayers, so it is drawn last and hit-tested first.
     */
    private var isMoveSelectedLayerToTop = false
    /**
     * Counter for layerId that only grows, so within one manager an id is not reused after a
     * removal.
     */
    private var nextLayerId = 0

    fun setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop: Boolean) {
        this.isMoveSelectedLayerToTop = isMoveSelectedLayerToTop
    }

    /**
     * Reads the isSelected flags rather than currSelectedLayer and returns the first flagged layer
     * in list order, or null.
     */
    val selectedLayer: BaseLayer?
        get() {
            for (layer in allLayers) {
                if (layer?.isSelected == true) {
                    return layer
                }
            }
            return null
        }

    private var onLayerChangedListener: OnLayerChangedListener? = null

    /**
     * Only layers added after this call receive the listener, because addLayer hands it over when
     * the layer is added.
     */
    fun setOnLayerChangedListener(onLayerChangedListener: OnLayerChangedListener?) {
        this.onLayerChangedListener = onLayerChangedListener
    }

    /**
     * Flags only the given layer; passing null or a layer not in the list clears every flag and
     * leaves currSelectedLayer null, but the notification still carries the argument.
     */
    fun setSelectedLayer(layer: BaseLayer?) {
        for (ml in allLayers) {
            if (ml != null) {
                if (layer == ml) {
                    ml?.isSelected = true
                } else {
                    ml?.isSelected = false
                }
            }
        }
        lastSelectedLayer = currSelectedLayer
        currSelectedLayer = null
        if (layer != null && allLayers.contains(layer)) {
            currSelectedLayer = layer
        }

        val old = lastSelectedLayer
        notifyCurrSelectLayerChanged(layer, old)
    }

    fun addLayer(layer: BaseLayer) {
        layer?.setOnLayerChangedListener(onLayerChangedListener)
        // Ids count up from 0 in the order layers are added.
        layer.layerId = nextLayerId++
        allLayers.add(layer)
        allLayers.indexOf(layer)
    }

    /**
     * An index outside the list is ignored.
     */
    fun removeLayer(index: Int) {
        if (index in 0 until allLayers.size) {
            allLayers[index]?.let {
                removeLayer(it)
            }
        }
    }

    fun removeLayer(layer: BaseLayer) {
        allLayers.remove(layer)
        // A notification fires only when the removed layer was the current selection, and it
        // reports null as the new selection.
        if (currSelectedLayer == layer) {
            lastSelectedLayer = currSelectedLayer
            currSelectedLayer = null
            notifyCurrSelectLayerChanged(null, lastSelectedLayer)
        }
    }

    /**
     * Only layers whose isSelected flag is set are drawn, in list order.
     */
    fun draw(canvas: Canvas) {
        for (layer in allLayers) {
            if (layer?.isSelected == true) {
                layer?.draw(canvas)
            }
        }
    }

    fun onSizeChanged(width: Int, height: Int) {
        worldWidth = width
        worldHeight = height
    }

    // The topmost layer that accepts the touch becomes selected; every other layer is deselected.
    private fun dispatchTouchDownEvent(event: MotionEvent, x: Float, y: Float) {
        // Walks from the last layer down, and once one layer accepts, the rest are deselected
        // without being asked. Example: with layers A, B, C where both A and C accept, C is
        // selected and A is cleared.
        var selected = false
        for (i in allLayers.size - 1 downTo 0) {
            if (selected) {
                allLayers[i]?.isSelected = false
                continue
            }
            if (allLayers[i]?.canHandleTouchEvent(event) == true) {
                allLayers[i]?.isSelected = true
                lastSelectedLayer = currSelectedLayer
                currSelectedLayer = allLayers[i]
                selected = true
            } else {
                allLayers[i]?.isSelected = false
            }
        }
        // On a hit, the selected layer also gets the down event itself, after the notification; on
        // a miss, the selection is cleared and the old layer is reported.
        if (selected) {
            notifyCurrSelectLayerChanged(currSelectedLayer, lastSelectedLayer)
            currSelectedLayer?.onTouchEvent(event)
        } else {
            lastSelectedLayer = currSelectedLayer
            currSelectedLayer = null
            notifyCurrSelectLayerChanged(null, lastSelectedLayer)
        }
    }

    private fun notifyCurrSelectLayerChanged(currSelectedLayer: BaseLayer?, lastSelectedLayer: BaseLayer?) {
        // The layer is moved before the others are told, so every layer sees the new order.
        if (isMoveSelectedLayerToTop && currSelectedLayer != null) {
            allLayers.remove(currSelectedLayer)
            allLayers.add(currSelectedLayer)
        }
        for (layer in allLayers) {
            layer?.notifyCurrSelectLayer(currSelectedLayer)
        }
        callback.onLayerSelected(currSelectedLayer, lastSelectedLayer)
        onLayerChangedListener?.onLayerSelected(currSelectedLayer)
    }

    private fun notifyTouchMoveEvent(event: MotionEvent) {
        for (layer in allLayers) {
            layer?.handleViewTouchMoveEvent(event)
        }
    }

    private fun notifyTouchUpEvent(event: MotionEvent) {
        for (layer in allLayers) {
            layer?.handleViewTouchUpEvent(event)
        }
    }

    fun onTouchEvent(event: MotionEvent, x: Float, y: Float) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            dispatchTouchDownEvent(event, x, y)
            return
        }
        // True only when the down event hit the layer that was already current; a down on another
        // layer or on nothing skips forwarding the rest of the gesture.
        if (lastSelectedLayer != null && lastSelectedLayer == currSelectedLayer) {
            currSelectedLayer?.onTouchEvent(event)
        }
        // Every layer, selected or not, is told of moves and of ups.
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            notifyTouchMoveEvent(event)
        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            notifyTouchUpEvent(event)
        }
    }

    /**
     * A null bundle is ignored; every layer writes into the same bundle.
     */
    fun onSaveInstanceStateSerializable(outState: Bundle?) {
        if(outState==null){
            return
        }
        for (layer in allLayers) {
            layer?.onSaveInstanceState(outState)
        }
    }

    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle?) {
        if(savedInstanceState==null){
            return
        }
        // Only layers already added receive the saved state, so restoring before adding them
        // restores nothing.
        for (layer in allLayers) {
            layer?.onRestoreInstanceState(savedInstanceState)
        }
    }
}
