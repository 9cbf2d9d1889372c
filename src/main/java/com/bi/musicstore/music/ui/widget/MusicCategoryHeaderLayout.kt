/*
 * Shows category chips in one horizontal row inside a scroll view with its scroll bar hidden.
 * setData rebuilds the row, and each chip's click forwards its own category to whichever listener
 * is set when the tap happens.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.bi.musicstore.music.MusicCategory

/** The featured tab's header: one row of category chips; a tap hands that category to the listener. */
class MusicCategoryHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Read at tap time, so a listener set after setData still receives clicks; while it is null,
     * taps do nothing.
     */
    private var listener: ((MusicCategory) -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setOnItemClickListener(listener: (MusicCategory) -> Unit) {
        this.listener = listener
    }

    fun setData(categories: List<MusicCategory>) {
        // Clears the old chips so repeated setData calls replace the row rather than append to it;
        // an empty list leaves the row empty.
        row.removeAllViews()
        // 12 dp in pixels; chips get this much padding horizontally and half of it vertically.
        val pad = (12 * resources.displayMetrics.density).toInt()
        for (category in categories) {
            val chip = TextView(context)
            chip.text = category.name
            chip.gravity = Gravity.CENTER
            chip.setPadding(pad, pad / 2, pad, pad / 2)
            chip.setOnClickListener { listener?.invoke(category) }
            row.addView(chip)
        }
    }
}
