// Stand-in for com.haibin.calendarview.CalendarLayout of huanghaibin's CalendarView 3.x (not served on
// Maven Central): the vertical layout holding the calendar and the content below it. The content view
// reports through CalendarScrollView whether it is scrolled to its top (when the real layout lets the
// calendar fold); this stand-in keeps the calendar open.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public interface CalendarScrollView {
        boolean isScrollToTop();
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
