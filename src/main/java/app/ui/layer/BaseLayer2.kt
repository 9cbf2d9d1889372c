/*
 * Abstract base for a touch-driven layer. Subclasses must draw, hit-test and handle touch events.
 * The selection, move, up and state hooks do nothing by default and are called by LayerManager.
 */
package app.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.MotionEvent

/**
 * Touch-based layer base class.
 */
abstract class BaseLayer2(val context: Context) {
    val density: Float = context.resources.displayMetrics.density
    private val matrix = Matrix()
    /**
     * Open so a subclass can attach side effects to activation. LayerManager sets it on the chosen
     * layer and clears it on the rest.
     */
    open var isActive = false
    var listener: LayerChangedListener? = null

    abstract fun onDraw(canvas: Canvas)

    abstract fun onTouch(event: MotionEvent)

    abstract fun hitTest(event: MotionEvent): Boolean

    open fun onSelectionChanged(layer: BaseLayer2?) {}
    open fun onTouchMove(event: MotionEvent) {}
    open fun onTouchUp(event: MotionEvent) {}
    open fun onSaveState(outState: Bundle) {}
    open fun onRestoreState(savedInstanceState: Bundle) {}

    fun draw(canvas: Canvas) {
        onDraw(canvas)
    }
}
