/*
 * Keeps an ordered list of layers, tracks the current and previous selection, and routes drawing,
 * touch and saved state to the layers. A down event picks the top-most layer whose hitTest
 * succeeds, which is the last one in the list, marks it active and every other layer inactive. It
 * then notifies all layers, the LayerSelectListener callback and the optional
 * LayerChangedListener. Move and up events are broadcast to every layer, while only active layers
 * are drawn.
 */
package app.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent

class LayerManager(
    context: Context,
    private val callback: LayerSelectListener
) {
    private val layers = ArrayList<BaseLayer2>()
    private var lastSelected: BaseLayer2? = null
    private var selected: BaseLayer2? = null
    var listener: LayerChangedListener? = null

    fun addLayer(layer: BaseLayer2) {
        // The manager's listener is copied when the layer is added, so assigning a new manager
        // listener later does not reach layers already added.
        layer.listener = listener
        layers.add(layer)
        layers.indexOf(layer)
    }

    fun removeLayer(layer: BaseLayer2) {
        layers.remove(layer)
        // Only removing the selected layer clears the selection and sends a notification, with
        // null as current and the removed layer as last.
        if(selected == layer){
            lastSelected = selected
            selected = null
            notifySelection(null, lastSelected)
        }
    }
    /**
     * Every layer other than the argument is deactivated. With null or a layer not in the list,
     * the selection becomes null, but the argument is still passed on as the current layer.
     */
    fun selectLayer(layer: BaseLayer2?) {
        for(one in layers){
            if(layer == one){
                one.isActive = true
            }else{
                one?.isActive = false
            }
        }
        lastSelected = selected
        selected = null
        if(layer != null && layers.contains(layer)){
            selected = layer
        }
        notifySelection(layer, lastSelected)
    }

    fun onSizeChanged(w: Int, h: Int) {

    }

    fun drawLayers(canvas: Canvas) {
        for (layer in layers) {
            // Inactive layers are skipped, so after dispatchDown or selectLayer at most one layer
            // draws.
            if (layer?.isActive == true) {
                layer.draw(canvas)
            }
        }
    }

    /**
     * Returns the first active layer in list order, which is the bottom-most one, or null.
     */
    fun findActiveLayer(): BaseLayer2? {
        for(one in layers){
            if(one != null && one.isActive){
                return one
            }
        }
        return null
    }

    /**
     * Order is fixed: every layer's hook first, then the required callback, then the optional
     * listener.
     */
    private fun notifySelection(current: BaseLayer2?, last: BaseLayer2?) {
        for (one in layers) {
            one?.onSelectionChanged(current)
        }
        callback.onLayerSelected(current, last)
        listener?.let {
            it.onSelectedLayerChanged(current)
        }
    }

    fun dispatchTouch(event: MotionEvent, px: Float, py: Float) {
        // Only the first pointer's down runs a new hit test. ACTION_POINTER_DOWN falls into the
        // else branch and reaches the selected layer's onTouch.
        if (event.action == MotionEvent.ACTION_DOWN) {
            dispatchDown(event, px, py)
        } else {
            // Later events reach the layer only if the down selected the layer that was already
            // selected. For example, with A selected, a down on B leaves lastSelected = A and
            // selected = B, so B gets no moves.
            if(lastSelected != null && lastSelected == selected){
                selected?.onTouch(event)
            }
            if(event.actionMasked == MotionEvent.ACTION_MOVE){
                dispatchMove(event)
            }else if(event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP){
                dispatchUp(event)
            }
        }
    }

    fun dispatchDown(event: MotionEvent, px: Float, py: Float) {
        var found = false
        // Walking from the end treats the last-added layer as top-most. Once one is hit, every
        // layer below it is deactivated without a hit test.
        for (i in layers.size - 1 downTo 0) {
            // only the top-most hit layer gets selected
            if (!found) {
                if (layers[i]?.hitTest(event) == true) {
                    layers[i]?.isActive = true
                    lastSelected = selected
                    selected = layers[i]
                    found = true
                } else {
                    layers[i]?.isActive = false
                }
            } else {
                layers[i]?.isActive = false
            }
        }
        if (found) {
            notifySelection(selected, lastSelected)
            selected?.onTouch(event)
        } else {
            // A down that hits nothing clears the selection and reports the old selection as last.
            lastSelected = selected
            selected = null
            notifySelection(null, lastSelected)
        }
    }

    fun dispatchMove(event: MotionEvent) {
        for (layer in layers) {
            layer?.onTouchMove(event)
        }
    }

    fun dispatchUp(event: MotionEvent) {
        for (layer in layers) {
            layer?.onTouchUp(event)
        }
    }

    /**
     * A null bundle is ignored. All layers write into the same Bundle, so a key saved by one layer
     * can overwrite another's.
     */
    fun saveState(outState: Bundle?) {
        if (outState == null) return
        for (layer in layers) {
            layer?.onSaveState(outState)
        }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        for (layer in layers) {
            layer?.onRestoreState(savedInstanceState)
        }
    }
}
