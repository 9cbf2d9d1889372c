// Stand-in for com.haibin.calendarview.CalendarView of huanghaibin's CalendarView 3.x (not served on
// Maven Central): shows the week of the selected day (today at first) in the WeekView class the layout
// names with app:week_view, marks the days given to setSchemeDate and reports a tapped day to the
// OnCalendarSelectListener; a sideways drag (or scrollToNext/scrollToPre) pages to the next or previous week
// and tells the OnMonthChangeListener when the shown month changes. Months are 1-based, as in the real library.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final WeekView weekView;
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final java.util.Calendar shown = (java.util.Calendar) today.clone();
    private final int touchSlop;
    private float downX;
    private Map<String, Calendar> schemeDates = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String weekViewClass = array.getString(R.styleable.CalendarView_week_view);
        array.recycle();
        weekView = createWeekView(context, weekViewClass);
        weekView.mCalendarView = this;
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        showWeekOf(today);
    }

    private static WeekView createWeekView(Context context, String className) {
        if (className != null) {
            try {
                return (WeekView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("week_view " + className, e);
            }
        }
        return new WeekView(context) {
            @Override
            protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
                canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 3f, mSelectedPaint);
                return true;
            }

            @Override
            protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
                canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - 8, 4, mSchemePaint);
            }

            @Override
            protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
                canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mTextBaseLine,
                        isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint);
            }
        };
    }

    private void showWeekOf(java.util.Calendar day) {
        java.util.Calendar cursor = (java.util.Calendar) day.clone();
        cursor.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY);
        weekView.mItems.clear();
        weekView.mCurrentItem = -1;
        for (int i = 0; i < 7; i++) {
            Calendar calendar = new Calendar();
            calendar.setYear(cursor.get(java.util.Calendar.YEAR));
            calendar.setMonth(cursor.get(java.util.Calendar.MONTH) + 1);
            calendar.setDay(cursor.get(java.util.Calendar.DAY_OF_MONTH));
            calendar.setCurrentMonth(cursor.get(java.util.Calendar.MONTH) == day.get(java.util.Calendar.MONTH));
            calendar.setCurrentDay(cursor.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && cursor.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR));
            if (cursor.get(java.util.Calendar.DAY_OF_YEAR) == day.get(java.util.Calendar.DAY_OF_YEAR)) {
                weekView.mCurrentItem = i;
            }
            weekView.mItems.add(calendar);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        applySchemes();
    }

    private void applySchemes() {
        for (Calendar calendar : weekView.mItems) {
            Calendar scheme = schemeDates.get(calendar.toString());
            calendar.setSchemes(scheme == null ? null : scheme.getSchemes());
        }
        weekView.invalidate();
    }

    /** A drag sideways beyond the touch slop is a page turn, not a tap on a day. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (dx < -touchSlop) scrollToNext();
            else if (dx > touchSlop) scrollToPre();
        }
        return true;
    }

    /**
     * This always pages one week. The library's scrollToNext pages a whole month while the month
     * view is showing, and a week only when the week view shows.
     */
    public void scrollToNext() {
        pageWeeks(1);
    }

    public void scrollToPre() {
        pageWeeks(-1);
    }

    private void pageWeeks(int weeks) {
        int month = shown.get(java.util.Calendar.MONTH);
        int year = shown.get(java.util.Calendar.YEAR);
        shown.add(java.util.Calendar.DAY_OF_MONTH, 7 * weeks);
        showWeekOf(shown);
        if (monthChangeListener != null && (month != shown.get(java.util.Calendar.MONTH) || year != shown.get(java.util.Calendar.YEAR))) {
            monthChangeListener.onMonthChange(shown.get(java.util.Calendar.YEAR), shown.get(java.util.Calendar.MONTH) + 1);
        }
    }

    /**
     * A tap always goes to onCalendarSelect with isClick true, and onCalendarOutOfRange is never
     * called because no date range is kept. The library calls onCalendarOutOfRange for a tap on a
     * day outside the range given to setRange.
     */
    void onDayClick(Calendar calendar) {
        if (selectListener != null) selectListener.onCalendarSelect(calendar, true);
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        applySchemes();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }
}
