package app.ui.layer

/**
 * Hears what happens to the layers of a [LayerManager]: selection changes, edits made by touch and
 * the delete/edit/replace buttons a layer shows. Every method does nothing unless overridden.
 */
interface LayerChangedListener {
    fun onSelectedLayerChanged(layer: BaseLayer2?) {}
    fun onLayerChanged(layer: BaseLayer2) {}
    fun onDelete(layer: BaseLayer2) {}
    fun onEdit(layer: BaseLayer2) {}
    fun onReplace(layer: BaseLayer2) {}
    fun onLayerTapped(layer: BaseLayer2) {}
    fun onLayerLongPressed(layer: BaseLayer2) {}
    fun onLayerTransformed(layer: BaseLayer2) {}
    fun onLayerMoved(layer: BaseLayer2) {}
    fun onLayerSelected(layer: BaseLayer2?) {}
    fun onLayerReleased(layer: BaseLayer2) {}
}
