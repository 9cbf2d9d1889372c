/*
 * Lays adapter views out in wrapped rows. setAdapter registers an observer, and each data change
 * rebuilds every child from the adapter. onMeasure walks the children, wraps a row when the next
 * child would pass the inner width, stops at maxLine rows and stores how many children fitted in
 * maxCount. onLayout then repeats the same wrapping and gives the remaining children zero-size
 * bounds, so it relies on a measure pass having run first.
 */
package com.ai.fly.material.home.search.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A flow layout for keyword chips: children come from a BaseAdapter and are placed left to right,
 * breaking to a new line when a row is full, at most maxLine lines. maxCount is how many children
 * fit in those lines (measured); the rest are not shown.
 */
open class LineBreakLayout : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 8dp in pixels, truncated: at density 2.75 it is 22px. The same gap is used between chips in
     * a row and between rows.
     */
    private val gap = (8 * resources.displayMetrics.density).toInt()
    private var maxLine = Int.MAX_VALUE
    private var adapter: BaseAdapter? = null
    private val observer = object : DataSetObserver() {
        override fun onChanged() = rebuild()
        override fun onInvalidated() = rebuild()
    }

    /** How many children are shown within maxLine lines (all of them until measured). */
    var maxCount: Int = Int.MAX_VALUE

    /**
     * Zero or a negative value means no line limit.
     */
    open fun setMaxLine(maxLine: Int) {
        this.maxLine = if (maxLine > 0) maxLine else Int.MAX_VALUE
        requestLayout()
    }

    /**
     * The old adapter is unregistered first, so its later changes no longer rebuild this layout;
     * passing null leaves no children.
     */
    fun setAdapter(adapter: BaseAdapter?) {
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter?.registerDataSetObserver(observer)
        rebuild()
    }

    /**
     * Every change discards all children and asks the adapter for fresh views with no convertView,
     * so no view is reused.
     */
    private fun rebuild() {
        removeAllViews()
        val a = adapter ?: return
        for (i in 0 until a.count) {
            addView(a.getView(i, null, this))
        }
        requestLayout()
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val avail = width - paddingLeft - paddingRight
        var x = 0
        var lines = if (childCount > 0) 1 else 0
        var lineH = 0
        var total = 0
        var fitted = 0
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            measureChild(c, widthMeasureSpec, heightMeasureSpec)
            // Each child adds its width plus gap to x, so a child fits when its right edge is
            // within avail. Example: avail 300, gap 8, chips 100 wide: x goes 108, 216, then 216 +
            // 100 > 300 wraps. With maxLine 2 and five chips, the fifth would need a third row, so
            // the loop breaks and maxCount is 4.
            if (x > 0 && x + c.measuredWidth > avail) {
                if (lines >= maxLine) break
                lines++
                total += lineH + gap
                x = 0
                lineH = 0
            }
            x += c.measuredWidth + gap
            lineH = maxOf(lineH, c.measuredHeight)
            fitted++
        }
        total += lineH
        maxCount = fitted
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
            resolveSize(total + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val avail = r - l - paddingLeft - paddingRight
        var x = 0
        var y = paddingTop
        var lineH = 0
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (i >= maxCount) {
                c.layout(0, 0, 0, 0)
                continue
            }
            if (x > 0 && x + c.measuredWidth > avail) {
                y += lineH + gap
                x = 0
                lineH = 0
            }
            c.layout(paddingLeft + x, y, paddingLeft + x + c.measuredWidth, y + c.measuredHeight)
            x += c.measuredWidth + gap
            lineH = maxOf(lineH, c.measuredHeight)
        }
    }
}
