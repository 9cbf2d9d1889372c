/*
 * Reports selection changes (current and previous layer) and declares a redraw request.
 */
package com.ai.material.pro.ui.adjust.widget

interface LayerMangerCallback {
    fun onLayerSelected(curr: BaseLayer?, last: BaseLayer?)
    fun redraw()
}
