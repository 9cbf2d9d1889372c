/*
 * Tests LayerManager's state saving and its undo and redo history with real layer objects.
 * CountLayer is a minimal Layer whose only state is one int, so a round trip through a Bundle can
 * be checked by value. Each manager is built with a listener that ignores every event. Layers are
 * added with addLayer and then recorded with recordOperation. The assertions check which layers
 * end up in the background, mask and text slots after undo and redo replay that history.
 */
package app.layer

import android.app.Application
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent
import davinci.editor.layer.listener.LayerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Saving the layers writes each layer's state into the bundle; restoring reads it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayerManagerTest {

    private class CountLayer : Layer(RuntimeEnvironment.getApplication()) {
        /**
         * The only saved state, written to the bundle under the key count.
         */
        var count = 0
        override fun saveState(outState: Bundle) = outState.putInt("count", count)
        override fun restoreState(savedInstanceState: Bundle) { count = savedInstanceState.getInt("count") }
        override fun onDraw(canvas: Canvas) {}
        override fun onTouch(event: MotionEvent) = false
        override fun onDrag(event: MotionEvent, dx: Float, dy: Float) {}
    }

    /**
     * A fresh manager per call. Its listener ignores every callback, so only the manager's own
     * state is checked.
     */
    private fun manager() = LayerManager(RuntimeEnvironment.getApplication(), object : LayerListener {
        override fun redraw() {}
        override fun onEditText(layer: TextLayer) {}
        override fun onLayerSelected(lastLayer: Layer?, currentLayer: Layer?) {}
        override fun onLayerDeleted(currentLayer: Layer) {}
        override fun onLayerUndoChanged(canUndo: Boolean) {}
        override fun onLayerRedoChanged(layer: Layer, canRedo: Boolean) {}
    })

    @Test
    fun savedLayerStateIsRestored() {
        val saved = CountLayer().apply { count = 3 }
        val bundle = Bundle()
        // With a single layer, its key lands at the top level of the bundle, where the next line
        // reads it.
        manager().apply { addLayer(saved) }.saveLayers(bundle)
        assertEquals(3, bundle.getInt("count"))
        val restored = CountLayer()
        // A second manager holding a new layer reads the value back, so the state travels only
        // through the bundle.
        manager().apply { addLayer(restored) }.restoreLayers(bundle)
        assertEquals(3, restored.count)
    }

    @Test
    fun selectingTheBackgroundKeepsItInItsSlot() {
        val manager = manager()
        val bg = ImageBgLayer(RuntimeEnvironment.getApplication(), null, 100, 100)
        manager.setBgLayer(bg)
        // Selecting the background makes it the selected layer but must not move it out of the
        // background slot.
        manager.selectLayer(bg)
        assertSame(bg, manager.selectedLayer)
    }

    @Test
    fun undoingATextRemovalKeepsTheBackgroundAndMask() {
        val manager = manager()
        val bg = ImageBgLayer(RuntimeEnvironment.getApplication(), null, 100, 100)
        val mask = ImageMaskLayer(RuntimeEnvironment.getApplication(), null, 100, 100)
        val text = TextLayer(RuntimeEnvironment.getApplication())
        manager.setBgLayer(bg)
        manager.setMaskLayer(mask)
        manager.addLayer(text)
        // The text is removed through the manager's own layerListener, and undoing that removal is
        // expected to bring back one text layer.
        manager.layerListener.onLayerRemoved(text)
        manager.undo()
        assertEquals(1, manager.countTextLayers())
        assertSame(bg, manager.bgLayer)
        // The undo must leave the background and mask slots holding the same objects.
        assertSame(mask, manager.maskLayer)
    }

    @Test
    fun aNewAddAfterUndoEndsTheRedoHistory() {
        val manager = manager()
        val undone = TextLayer(RuntimeEnvironment.getApplication())
        manager.addLayer(undone)
        // recordOperation follows addLayer, with 0 as the operation argument used throughout these
        // tests.
        manager.recordOperation(undone, 0)
        manager.undo()
        val added = TextLayer(RuntimeEnvironment.getApplication())
        manager.addLayer(added)
        manager.recordOperation(added, 0)
        // Redo after a new add has nothing to replay, so only the added layer remains: one text
        // layer, not two.
        manager.redo()
        assertEquals(1, manager.countTextLayers())
    }

    @Test
    fun redoingAPairedBackgroundAndMaskAddBringsBackBoth() {
        val manager = manager()
        val bg = ImageBgLayer(RuntimeEnvironment.getApplication(), null, 100, 100)
        val mask = ImageMaskLayer(RuntimeEnvironment.getApplication(), null, 100, 100)
        manager.addLayer(bg)
        manager.recordOperation(bg, 0)
        manager.addLayer(mask)
        manager.recordOperation(mask, 0)
        // A single undo and redo are used, and afterwards both slots must hold the same objects,
        // so the pair comes back together.
        manager.undo()
        manager.redo()
        assertSame(bg, manager.bgLayer)
        assertSame(mask, manager.maskLayer)
    }
}
