/*
 * Provides the base for drawable, touchable layers. Subclasses supply onDraw, onTouch and onDrag,
 * and draw forwards to onDraw only while isVisible is true. Width and height come from the bitmap
 * and are 0 without one. The constructor reads display metrics from the context to set baseScale
 * and screenWidth. Hooks for layer changes, press, release and state saving do nothing unless
 * overridden.
 */
package app.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.MotionEvent
import davinci.editor.layer.listener.LayerActionListener

abstract class Layer(val context: Context) {
    /**
     * A new Bundle is created per layer, and the base saveState and restoreState hooks leave it
     * untouched.
     */
    val state: Bundle
    var listener: LayerActionListener? = null
    open var isVisible = true
    open var isSelected = false
    val screenWidth: Int
    val baseScale: Float
    open val matrix: Matrix

    open var translateX = 0f
    open var translateY = 0f

    open val width: Int
        get() = bitmap?.width ?: 0

    open val height: Int
        get() = bitmap?.height ?: 0

    open var bitmap: Bitmap? = null

    init {
        matrix = Matrix()
        state = Bundle()
        // baseScale equals the display density, for example 3.0 on a screen with density 3.
        baseScale = context.resources.displayMetrics.density * 1
        screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
    }

    fun draw(canvas: Canvas) {
        if (isVisible) {
            onDraw(canvas)
        }
    }

    open fun copy(): Layer {
        // The base always throws, so only subclasses that override this can be duplicated.
        throw Exception("This Layer is not support clone yet.")
    }

    open fun containsPoint(x: Float, y: Float): Boolean = false

    open fun onLayerChanged(layer: Layer?) {}

    open fun saveState(outState: Bundle) {}

    open fun restoreState(savedInstanceState: Bundle) {}

    open fun onActionDown(event: MotionEvent) {}

    open fun onActionUp(event: MotionEvent) {}

    abstract fun onDraw(canvas: Canvas)
    abstract fun onTouch(event: MotionEvent): Boolean
    abstract fun onDrag(event: MotionEvent, dx: Float, dy: Float)
}
