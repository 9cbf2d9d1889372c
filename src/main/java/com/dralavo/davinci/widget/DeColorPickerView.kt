/*
 * Keeps the colour list and the circle size and margins as state. Each setter that changes them
 * rebuilds every circle from scratch and then re-applies the selection, while setting
 * selectedColor only restyles the existing circles. Selection is matched by colour value, not by
 * position.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A row of colour circles (DeColorCircleView) of which one is selected; a tap selects the colour and
 * reports it to the OnColorSelectedListener.
 */
class DeColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface OnColorSelectedListener {
        fun onColorSelected(view: DeColorPickerView?, color: Int)
    }

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Defaults to the text palette; setColorList stores the caller's array itself, so later edits
     * to that array show up after the next rebuild.
     */
    private var colors: IntArray = TEXT_COLOR_ARR
    private var listener: OnColorSelectedListener? = null
    /**
     * Both sizes are already in pixels; they take effect only when rebuild lays the circles out
     * again.
     */
    private var itemSizePx = dp(28)
    private var itemMarginPx = dp(6)

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
        rebuild()
    }

    /** The colour of the selected circle; setting one that is not in the list clears the selection. */
    var selectedColor: Int = colors[0]
        set(value) {
            field = value
            updateSelection()
        }

    /** [type] 0: large circles, otherwise small ones; [spacing] extra gap in dp between circles. */
    fun setLayoutType(type: Int, spacing: Int) {
        // Type 0 with spacing 4 at density 2 gives 72 px circles and 12 + 8 = 20 px margins on
        // each side, so neighbouring circles are 40 px apart.
        itemSizePx = if (type == 0) dp(36) else dp(28)
        itemMarginPx = dp(6) + dp(spacing)
        rebuild()
    }

    fun setColorList(list: IntArray) {
        colors = list
        rebuild()
    }

    fun setOnColorSelectedListener(l: OnColorSelectedListener?) {
        listener = l
    }

    private fun rebuild() {
        row.removeAllViews()
        colors.forEachIndexed { index, color ->
            val circle = DeColorCircleView(context)
            circle.color = color
            circle.position = index
            circle.strokeWidth = dp(2)
            // The click sets selectedColor first, so the highlight updates before the listener
            // runs; the listener is read at tap time.
            circle.setOnClickListener {
                selectedColor = color
                listener?.onColorSelected(this, color)
            }
            row.addView(circle, LinearLayout.LayoutParams(itemSizePx, itemSizePx).apply {
                leftMargin = itemMarginPx
                rightMargin = itemMarginPx
            })
        }
        // Re-applies the current selection to the new circles, which start unselected; a colour
        // missing from a new list leaves every circle unmarked.
        updateSelection()
    }

    private fun updateSelection() {
        for (i in 0 until row.childCount) {
            // The cast holds because rebuild adds only DeColorCircleView children to the row.
            val circle = row.getChildAt(i) as DeColorCircleView
            // Because matching is by value, every circle of a colour that appears twice in the
            // list is marked.
            val selected = circle.color == selectedColor
            circle.isSelected = selected
            circle.strokeColor = if (selected) Color.parseColor("#FFFFC400") else Color.TRANSPARENT
            circle.invalidate()
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.75 is 16.5,
     * which becomes 17 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        // Each palette holds ten entries; this one is the list used until setColorList replaces
        // it.
        @JvmField
        val TEXT_COLOR_ARR = intArrayOf(
            Color.BLACK, Color.WHITE, Color.parseColor("#FFFF3B30"), Color.parseColor("#FFFF9500"),
            Color.parseColor("#FFFFCC00"), Color.parseColor("#FF4CD964"), Color.parseColor("#FF5AC8FA"),
            Color.parseColor("#FF007AFF"), Color.parseColor("#FF5856D6"), Color.parseColor("#FFFF2D55")
        )

        @JvmField
        val BG_COLOR_ARR = intArrayOf(
            Color.TRANSPARENT, Color.WHITE, Color.BLACK, Color.parseColor("#FFFF3B30"),
            Color.parseColor("#FFFF9500"), Color.parseColor("#FFFFCC00"), Color.parseColor("#FF4CD964"),
            Color.parseColor("#FF5AC8FA"), Color.parseColor("#FF007AFF"), Color.parseColor("#FF5856D6")
        )
    }
}
