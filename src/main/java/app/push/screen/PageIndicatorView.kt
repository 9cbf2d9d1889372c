/*
 * Draws a centred row of page dots for a ViewPager: setViewPager reads the page count and current
 * page, and its page-change listener updates the current page and redraws.
 */
package app.push.screen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Row of dots under a lock-screen push pager: one dot per page, the current page's dot filled.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pageCount = 0
    private var current = 0
    /**
     * At density 2 this is a 6 px radius and a 16 px gap between dot centres.
     */
    private val radius = 3f * resources.displayMetrics.density
    private val gap = 8f * resources.displayMetrics.density

    fun setViewPager(pager: ViewPager) {
        pageCount = pager.adapter?.count ?: 0
        current = pager.currentItem
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 1) {
            return
        }
        // Span between the first and last centres; starting half of it left of the middle centres
        // the row, e.g. 3 pages with a 16 px gap put dots at mid-16, mid, mid+16.
        val total = (pageCount - 1) * gap
        var x = width / 2f - total / 2f
        val y = height / 2f
        for (i in 0 until pageCount) {
            paint.color = if (i == current) 0xFFFFFFFF.toInt() else 0x80FFFFFF.toInt()
            canvas.drawCircle(x, y, radius, paint)
            x += gap
        }
    }
}
