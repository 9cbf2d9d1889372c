package com.ai.bfly.calendar.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.haibin.calendarview.CalendarLayout

/**
 * The content below the reminder calendar: holds the fragment shown there and answers the
 * calendar layout's scroll question for that fragment's list.
 */
class CalendarContentLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), CalendarLayout.CalendarScrollView {

    private var scrollView: CalendarLayout.CalendarScrollView? = null

    fun setScrollView(scrollView: CalendarLayout.CalendarScrollView) {
        this.scrollView = scrollView
    }

    override fun isScrollToTop(): Boolean = scrollView?.isScrollToTop ?: true
}
