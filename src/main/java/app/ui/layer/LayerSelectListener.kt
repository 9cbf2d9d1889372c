/*
 * Callback receiving the newly selected layer and the previous one, either of which may be null.
 */
package app.ui.layer

interface LayerSelectListener {
    fun onLayerSelected(curLayer: BaseLayer2?, lastLayer: BaseLayer2?)
}
