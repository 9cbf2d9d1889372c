/*
 * Keeps the editor's layers in a fixed drawing order and routes touch, selection, undo and redo
 * through them. Three slots hold the transparent background, the image background and the mask,
 * and every other layer lives in otherLayers. rebuildLayerOrder flattens these into orderedLayers,
 * and drawing, touch dispatch, state saving and selection all iterate that list. Every add or
 * remove path ends by rebuilding it. Undo and redo move LayerOpRecord entries between two stacks
 * and report whether each action is available through callback.
 */
package app.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import app.editor.util.AnalyticsForwarder
import app.editor.util.dp
import davinci.editor.layer.listener.LayerActionListener
import davinci.editor.layer.listener.LayerListener

class LayerManager(private val context: Context, val callback: LayerListener) {

    /**
     * Set by touch-down, selectLayer and removeLayer. It is null when nothing is selected.
     */
    var selectedLayer: Layer? = null
        private set
    /**
     * Holds the selection from before the latest change. onTouchEvent forwards drags only while
     * this equals selectedLayer, which happens when a touch-down lands on the layer that was
     * already selected.
     */
    private var prevSelectedLayer: Layer? = null

    // Slots: 0 = transparent background, 1 = image background, 2 = mask
    private val slotLayers = arrayListOf<Layer?>(null, null, null)
    /**
     * List order is z-order among the middle layers. The last entry is drawn last and hit-tested
     * first.
     */
    private val otherLayers = ArrayList<Layer>(10)
    /**
     * Empty slots are kept as null entries, so after a rebuild the list always holds 3 +
     * otherLayers.size items. Every reader skips the nulls.
     */
    private val orderedLayers = ArrayList<Layer?>()
    // Record operate: 0 = add, 1 = remove
    private val operateList = ArrayList<LayerOpRecord>()
    /**
     * Holds records popped by undo. Redo pushes them back onto operateList. A newly recorded
     * operation clears it.
     */
    private val redoOpList = ArrayList<LayerOpRecord>()

    private var canvasWidth = 0
    private var canvasHeight = 0


    var centerOffset = Point()

    val layerListener: LayerActionListener = object : LayerActionListener {
        // Adds a copy rather than the layer passed in, selects that copy and records it as an add.
        // The copy is what an undo will later remove.
        override fun onLayerAdded(layer: Layer) {
            val copy = layer.copy()
            addLayer(copy)
            selectLayer(copy)
            recordOperation(copy, 0)
            rebuildLayerOrder()
        }

        override fun onLayerRemoved(layer: Layer) {
            // removeLayer already clears the selection if needed, so only the record and a redraw
            // follow.
            removeLayer(layer)
            recordOperation(layer, 1)
            callback.redraw()
        }

        override fun onEditText(textLayer: TextLayer) {
            callback.onEditText(textLayer)
        }
    }

    /**
     * Walks from the topmost layer down. A layer whose onTouch returns true while containsPoint is
     * false takes the selection at once, and every lower layer is deselected. Otherwise the
     * topmost layer for which both return true wins. If neither case occurs, the selection is
     * cleared.
     */
    private fun dispatchTouchDown(event: MotionEvent, x: Float, y: Float) {
        var newSelectedId: Int? = null
        var intercepted = false

        for (i in orderedLayers.indices.reversed()) {
            if (intercepted) {
                orderedLayers[i]?.isSelected = false
                continue
            }
            val layer = orderedLayers[i] ?: continue
            if (!layer.onTouch(event)) {
                layer.isSelected = false
                continue
            }
            // This branch selects the layer immediately and sets intercepted, so the remaining
            // iterations only clear isSelected.
            if (!layer.containsPoint(event.x, event.y)) {
                intercepted = true
                newSelectedId = null
                layer.isSelected = true
                prevSelectedLayer = selectedLayer
                selectedLayer = orderedLayers[i]
                continue
            }
            // The loop runs downward, so the first index stored is the topmost hit and later hits
            // are ignored.
            if (newSelectedId == null) {
                newSelectedId = i
            }
            layer.isSelected = false
        }

        if (!intercepted && newSelectedId != null) {
            orderedLayers[newSelectedId]?.isSelected = true
            prevSelectedLayer = selectedLayer
            selectedLayer = orderedLayers[newSelectedId]
            intercepted = true
        }

        if (intercepted) {
            // The new selection is raised before listeners hear about it, and the same down event
            // then starts its drag.
            moveSelectedToTop()
            notifySelectionChanged(selectedLayer, prevSelectedLayer)
            selectedLayer?.onDrag(event, x, y)
        } else {
            prevSelectedLayer = selectedLayer
            selectedLayer = null
            // selectedLayer is null here, so this call changes no order.
            moveSelectedToTop()
            notifySelectionChanged(null, prevSelectedLayer)
        }
    }

    /**
     * Only layers in otherLayers are reordered, and slot layers keep their fixed place. For
     * example, otherLayers [A, B, C] with A selected becomes [B, C, A].
     */
    private fun moveSelectedToTop() {
        val target = selectedLayer
        // last() cannot throw here, because the membership test implies the list is non-empty.
        if (target != null && target in otherLayers && otherLayers.last() != target) {
            otherLayers.remove(target)
            otherLayers.add(target)
            rebuildLayerOrder()
            AnalyticsForwarder.onEvent("DavinciLayerUpDownEvent")
        }
    }

    private fun notifySelectionChanged(selectedLayer: Layer?, previousLayer: Layer?) {
        for (layer in orderedLayers) {
            layer?.onLayerChanged(selectedLayer)
        }
        callback.onLayerSelected(selectedLayer, previousLayer)
    }

    private fun notifyLayerDeleted(layer: Layer) {
        callback.onLayerDeleted(layer)
    }

    private fun onTouchMove(event: MotionEvent) {
        for (layer in orderedLayers) {
            layer?.onActionDown(event)
        }
    }

    private fun onTouchUp(event: MotionEvent) {
        for (layer in orderedLayers) {
            layer?.onActionUp(event)
        }
    }

    private fun rebuildLayerOrder() {
        // The order is transparent background, image background, other layers, then the mask, so
        // the mask is drawn over everything else.
        orderedLayers.clear()
        orderedLayers.add(slotLayers[0])
        orderedLayers.add(slotLayers[1])
        orderedLayers.addAll(otherLayers)
        orderedLayers.add(slotLayers[2])
    }

    fun saveLayers(bundle: Bundle?) {
        // A null bundle is ignored. Otherwise every non-null layer writes into the same bundle.
        if (bundle == null) return
        for (layer in orderedLayers) {
            layer?.saveState(bundle)
        }
    }

    fun restoreLayers(bundle: Bundle?) {
        if (bundle == null) return
        for (layer in orderedLayers) {
            layer?.restoreState(bundle)
        }
    }

    fun drawLayers(canvas: Canvas) {
        for (layer in orderedLayers) {
            if (layer != null && layer.isVisible) {
                layer.draw(canvas)
            }
        }
    }

    fun recordOperation(baseLayer: Layer, operation: Int) {
        try {
            // Transparent-background changes are never recorded. Any other record empties the redo
            // stack, enables undo and disables redo.
            if (baseLayer is TransparentBgLayer) return
            operateList.add(LayerOpRecord(baseLayer, operation))
            redoOpList.clear()
            callback.onLayerUndoChanged(true)
            callback.onLayerRedoChanged(baseLayer, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A background and a mask record that sit together on top of the stack are undone as one step.
     * For a stack ending [bg remove, mask remove], mask is popped first and then bg, and both go
     * to redoOpList. baseLayer ends as the background and bgLayer holds the mask.
     */
    fun undo() {
        if (operateList.size > 0) {
            var op = operateList.removeAt(operateList.size - 1)
            var baseLayer = op.baseLayer
            redoOpList.add(op)
            var bgLayer: Layer? = null
            if (baseLayer is ImageMaskLayer) {
                if (operateList.size > 0 && operateList[operateList.size - 1].baseLayer is ImageBgLayer) {
                    op = operateList.removeAt(operateList.size - 1)
                    redoOpList.add(op)
                    bgLayer = baseLayer
                    baseLayer = op.baseLayer
                }
            } else if (baseLayer is ImageBgLayer && operateList.size > 0 && operateList[operateList.size - 1].baseLayer is ImageMaskLayer) {
                op = operateList.removeAt(operateList.size - 1)
                redoOpList.add(op)
                bgLayer = op.baseLayer
            }

            // op is the last record popped, so when a pair was taken its operate value decides for
            // both layers.
            when (op.operate) {
                // Undoing an add removes the layer. For a background or mask, removeLayer clears
                // both slots.
                0 -> removeLayer(baseLayer)
                // Undoing the remove of a background or mask takes out the current mask (which
                // clears both slots), re-adds the layer, then restores the paired mask. Undoing
                // the remove of any other layer leaves the background and mask alone.
                1 -> {
                    val maskLayer = maskLayer
                    if (maskLayer != null && (baseLayer is ImageBgLayer || baseLayer is ImageMaskLayer)) {
                        removeLayer(maskLayer)
                    }
                    addLayer(baseLayer)
                    if (bgLayer != null) {
                        setMaskLayer(bgLayer as ImageMaskLayer)
                    }
                }
            }

            // After an undo, the topmost ordinary layer is selected. Undo calls no rebuild of its
            // own because addLayer and removeLayer already rebuild.
            if (otherLayers.size > 0) {
                selectLayer(otherLayers[otherLayers.size - 1])
            }
            callback.redraw()
            callback.onLayerRedoChanged(baseLayer, true)
            callback.onLayerUndoChanged(operateList.size > 0)
        }
    }

    /**
     * Mirrors undo using the opposite stack. Undo pushed a pair as mask then bg, so redo pops bg
     * first, sees the mask beneath it and takes the second branch with bgLayer set to the mask.
     */
    fun redo() {
        if (redoOpList.size > 0) {
            var op = redoOpList.removeAt(redoOpList.size - 1)
            var baseLayer = op.baseLayer
            operateList.add(op)
            var bgLayer: Layer? = null
            if (baseLayer is ImageMaskLayer) {
                if (redoOpList.size > 0 && redoOpList[redoOpList.size - 1].baseLayer is ImageBgLayer) {
                    op = redoOpList.removeAt(redoOpList.size - 1)
                    operateList.add(op)
                    bgLayer = baseLayer
                    baseLayer = op.baseLayer
                }
            } else if (baseLayer is ImageBgLayer && redoOpList.size > 0 && redoOpList[redoOpList.size - 1].baseLayer is ImageMaskLayer) {
                op = redoOpList.removeAt(redoOpList.size - 1)
                operateList.add(op)
                bgLayer = op.baseLayer
            }

            when (op.operate) {
                0 -> {
                    addLayer(baseLayer)
                    if (bgLayer != null) {
                        setMaskLayer(bgLayer as ImageMaskLayer)
                    }
                }
                1 -> {
                    // Removing either a background or a mask clears both slots.
                    removeLayer(baseLayer)
                    if (bgLayer != null) {
                        removeLayer(bgLayer)
                    }
                }
            }

            if (otherLayers.size > 0) {
                selectLayer(otherLayers[otherLayers.size - 1])
            }
            // This rebuild runs even though the add and remove calls above already rebuild.
            rebuildLayerOrder()
            callback.redraw()
            callback.onLayerRedoChanged(baseLayer, redoOpList.size > 0)
            callback.onLayerUndoChanged(true)
        }
    }

    /**
     * Slot types replace whatever occupied their slot. Any other layer is appended to the top
     * unless it is already present, so adding the same layer twice has no effect.
     */
    fun addLayer(layer: Layer) {
        layer.listener = layerListener
        when {
            layer is TransparentBgLayer -> slotLayers[0] = layer
            layer is ImageBgLayer -> slotLayers[1] = layer
            layer is ImageMaskLayer -> slotLayers[2] = layer
            !otherLayers.contains(layer) -> otherLayers.add(layer)
        }
        rebuildLayerOrder()
    }

    fun addLayerAt(layer: Layer, x: Int, y: Int) {
        layer.translateX = x.toFloat()
        layer.translateY = y.toFloat()
        addLayer(layer)
    }

    fun setBgLayer(layer: ImageBgLayer?) {
        updateBgLayer(layer, false)
    }

    /**
     * The transparent background is shown only while both the background slot and the mask slot
     * are empty.
     */
    fun updateBgLayer(layer: BitmapLayer?, record: Boolean) {
        layer?.listener = layerListener
        slotLayers[1] = layer
        slotLayers[0]?.let {
            it.isVisible = slotLayers[1] == null &&
                    slotLayers[2] == null
        }
        rebuildLayerOrder()
    }

    val bgLayer: ImageBgLayer?
        get() = slotLayers[1] as? ImageBgLayer

    fun setMaskLayer(layer: ImageMaskLayer?) {
        updateMaskLayer(layer, false)
    }

    /**
     * Uses the same visibility rule as updateBgLayer, written as a negated "either slot filled"
     * test.
     */
    fun updateMaskLayer(layer: DimmingBitmapLayer?, record: Boolean) {
        layer?.listener = layerListener
        slotLayers[2] = layer
        slotLayers[0]?.let {
            it.isVisible = !(slotLayers[1] != null ||
                    slotLayers[2] != null)
        }
        rebuildLayerOrder()
    }

    val maskLayer: ImageMaskLayer?
        get() = slotLayers[2] as? ImageMaskLayer

    fun hasBgLayer(): Boolean {
        return slotLayers[1] != null
    }

    fun hasSegmentLayer(): Boolean {
        return otherLayers.any { it is SegmentImageLayer }
    }

    fun hasTextLayer(): Boolean {
        return otherLayers.any { it is TextLayer }
    }

    fun hasSegmentLayerWithTag(tag: String?): Boolean {
        return otherLayers.any { it is SegmentImageLayer && tag == it.segmentImagePath }
    }

    fun countTextLayers(): Int {
        var count = 0
        for (layer in otherLayers) {
            if (layer is TextLayer) count++
        }
        return count
    }

    fun findSelectableLayer(): Layer? {
        for (layer in orderedLayers) {
            if (layer != null && layer.isSelected) return layer
        }
        return null
    }

    fun setCanvasSize(width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height
        // Resets the placement cursor to the canvas centre, and newLayerLocation drifts from
        // there.
        centerOffset.set(width / 2, height / 2)
        (slotLayers[0] as? TransparentBgLayer)?.setViewSize(canvasWidth, canvasHeight)
        (slotLayers[1] as? ImageBgLayer)?.setViewSize(canvasWidth, canvasHeight)
        (slotLayers[2] as? ImageMaskLayer)?.setViewSize(canvasWidth, canvasHeight)
    }

    val newLayerLocation: Point
        get() = getClampedOffset()

    /**
     * Each call moves the cursor 5dp right and down. Once either coordinate passes 80% of the
     * canvas, it wraps to 20%. For example, on a 1000×800 canvas with 15px steps starting at (500,
     * 400), the 21st call reaches x = 815 > 800 and resets to (200, 160). The same Point object is
     * returned each time and changes on later calls.
     */
    fun getClampedOffset(): Point {
        val dp5 = dp(context, 5.0f).toInt()
        centerOffset.offset(dp5, dp5)
        if (centerOffset.x > canvasWidth * 0.8 || centerOffset.y > canvasHeight * 0.8) {
            centerOffset.x = (canvasWidth * 0.2).toInt()
            centerOffset.y = (canvasHeight * 0.2).toInt()
        }
        return centerOffset
    }

    /**
     * isSelected flags are set before selectedLayer. selectedLayer takes the argument only if
     * orderedLayers contains it, while listeners receive the argument as given.
     */
    fun selectLayer(layer: Layer?) {
        for (item in orderedLayers) {
            if (item != null && layer == item) {
                item.isSelected = true
            } else {
                item?.isSelected = false
            }
        }

        prevSelectedLayer = selectedLayer
        selectedLayer = null
        if (layer != null && orderedLayers.contains(layer)) {
            selectedLayer = layer
        }
        moveSelectedToTop()
        notifySelectionChanged(layer, prevSelectedLayer)
    }

    fun removeLayer(layer: Layer) {
        // A background or a mask is never removed alone, because both slots are always cleared
        // together.
        if (layer is ImageBgLayer || layer is ImageMaskLayer) {
            setBgLayer(null)
            setMaskLayer(null)
        } else {
            otherLayers.remove(layer)
        }
        notifyLayerDeleted(layer)
        rebuildLayerOrder()
        if (selectedLayer == layer) {
            prevSelectedLayer = selectedLayer
            selectedLayer = null
            notifySelectionChanged(null, prevSelectedLayer)
        }
    }

    /**
     * Records the background before the mask, so undo finds the mask on top and restores the pair
     * as one step.
     */
    fun recordBgOperations() {
        bgLayer?.let {
            recordOperation(it, 1)
        }
        maskLayer?.let {
            recordOperation(it, 1)
        }
    }

    fun onTouchEvent(event: MotionEvent, x: Float, y: Float) {
        // ACTION_DOWN is handled only by hit-testing and selection, and returns early.
        if (event.action == MotionEvent.ACTION_DOWN) {
            dispatchTouchDown(event, x, y)
            return
        }

        if (prevSelectedLayer != null && prevSelectedLayer == selectedLayer) {
            selectedLayer?.onDrag(event, x, y)
        }

        // Move and up events go to every layer, not just the selected one.
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            onTouchMove(event)
        } else if (event.actionMasked == MotionEvent.ACTION_UP ||
                event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            onTouchUp(event)
        }
    }

    /**
     * Every existing segment layer with this tag takes the new bitmap, and the passed layer is
     * added only when none matched. In both cases the passed layer is recorded as an add.
     */
    fun replaceSegmentLayer(imageLayer: SegmentImageLayer?, tag: String) {
        imageLayer?.let {
            it.listener = layerListener
            var replaced = false
            for (item in otherLayers) {
                if (item is SegmentImageLayer && item.segmentImagePath == tag) {
                    item.bitmap = it.bitmap
                    replaced = true
                }
            }
            if (!replaced) {
                it.segmentImagePath = tag
                otherLayers.add(it)
            }
            recordOperation(it, 0)
            rebuildLayerOrder()
        }
    }

    fun setTransparentBgEnabled(enabled: Boolean) {
        // Only toggles visibility. The next updateBgLayer or updateMaskLayer call sets it again
        // from the slot rule.
        slotLayers[0]?.isVisible = enabled
    }
}
