package com.ai.material.pro.ui.adjust.widget

/**
 * Told by a layer when the user moves, clones, deletes, edits or replaces it, and by
 * [LayerManager] when the selection changes (null when it is cleared).
 */
interface OnLayerChangedListener {
    fun onLayerChanged(layer: BaseLayer)
    fun onLayerClone(layer: BaseLayer)
    fun onLayerDeleted(layer: BaseLayer)
    fun onLayerEdit(layer: BaseLayer)
    fun onLayerReplaced(layer: BaseLayer)
    fun onLayerSelected(layer: BaseLayer?)
}
