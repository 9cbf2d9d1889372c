// Stand-in for com.haibin.calendarview.WeekView of huanghaibin's CalendarView 3.x (not served on Maven
// Central): one row of seven days that a subclass draws through onPreviewHook, onDrawSelected,
// onDrawScheme and onDrawText; a tap on a day selects it and tells the CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class WeekView extends View {
    protected Paint mCurMonthTextPaint = textPaint(Color.DKGRAY);
    protected Paint mCurDayTextPaint = textPaint(Color.rgb(0xFF, 0x6C, 0x1D));
    protected Paint mSchemeTextPaint = textPaint(Color.BLACK);
    protected Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mCurrentItem = -1;
    CalendarView mCalendarView;

    public WeekView(Context context) {
        super(context);
        mSelectedPaint.setColor(Color.rgb(0xFF, 0x6C, 0x1D));
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(Color.rgb(0xFF, 0x6C, 0x1D));
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getContext().getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    protected void onPreviewHook() {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    protected boolean isSelected(Calendar calendar) {
        return mCurrentItem >= 0 && mCurrentItem < mItems.size() && mItems.get(mCurrentItem).equals(calendar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is always 56dp high. The library takes the row height from the calendar_height
        // attribute, which defaults to 56dp.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) return;
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight();
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = calendar.hasScheme();
            boolean selected = i == mCurrentItem;
            if (selected) {
                // The return value is ignored, so a selected day with a scheme also gets
                // onDrawScheme. The library draws the scheme on a selected day only when
                // onDrawSelected returns true.
                onDrawSelected(canvas, calendar, x, hasScheme);
            }
            if (hasScheme) {
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() / (getWidth() / 7f));
            if (index >= 0 && index < mItems.size()) {
                mCurrentItem = index;
                invalidate();
                if (mCalendarView != null) mCalendarView.onDayClick(mItems.get(index));
            }
        }
        return true;
    }
}
