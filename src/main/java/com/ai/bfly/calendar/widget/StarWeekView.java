/*
 * Draws one week row of the calendar widget: each day gets a filled circle when selected, its day
 * number, and at most one marker taken from its first scheme (an active star bitmap, an inactive
 * star bitmap, or a small dot). The constructor prepares the dot paint, dp-based spacing and both
 * star bitmaps. onPreviewHook derives the selection radius from the cell size, and the draw
 * callbacks read it together with mItemWidth and mItemHeight, which come from WeekView. Each
 * callback receives x, the left edge of the day cell, and centres its drawing at x + mItemWidth /
 * 2.
 */
package com.ai.bfly.calendar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.R;
import com.haibin.calendarview.WeekView;

import app.util.DensityUtil2;

import java.util.List;

/**
 * 周视图
 */

public class StarWeekView extends WeekView {
    /**
     * Radius of the selection circle in pixels; stays 0 until onPreviewHook has run.
     */
    private int mRadius;

    private static final int TYPE_CUSTOM = 3;

    /**
     * 自定义的节日表示
     */
    private static final int ANNIVERSARY_ACTIVE = 1;
    /**
     * Scheme type codes read in onDrawScheme: 1 selects the active star, 2 the inactive star, and
     * TYPE_CUSTOM (3) the dot.
     */
    private static final int ANNIVERSARY_DEACTIVE = 2;

    /**
     * Shared by every drawPoint call, which recolours it each time.
     */
    private Paint mPointPaint = new Paint();
    private int mPadding;
    /**
     * The marker radius and the vertical spacing unit are both 2dp, converted once here.
     */
    private float mPointRadius;

    private Bitmap mActiveBmp;
    private Bitmap mNorBmp;

    public StarWeekView(Context context) {
        super(context);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        mPadding = DensityUtil2.dpToPx(2);
        mPointRadius = DensityUtil2.dpToPx(2);

        mActiveBmp = BitmapFactory.decodeResource(getResources(),R.drawable.calendar_small_star_active);
        mNorBmp = BitmapFactory.decodeResource(getResources(),R.drawable.calendar_small_star_nor);
    }

    @Override
    protected void onPreviewHook() {
        // Integer math: a 100 by 120 px cell gives 100 / 5 * 2 = 40 px, a circle 80 px across;
        // dividing by 5 first drops remainders (a 104 px cell also gives 40).
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        List<Calendar.Scheme> schemelist = calendar.getSchemes();
        // A null or empty scheme list draws nothing.
        if(schemelist == null || schemelist.size() == 0){
            return;
        }

        // Only the first scheme decides the marker; later ones are ignored, and types other than
        // 1, 2 and 3 draw nothing.
        Calendar.Scheme scheme = schemelist.get(0);
        if(scheme == null){
            return;
        }


        if(scheme.getType() == ANNIVERSARY_ACTIVE){
            drawBitmapAt(canvas,mActiveBmp,x);
        }else if(scheme.getType() == ANNIVERSARY_DEACTIVE){
            drawBitmapAt(canvas,mNorBmp,x);
        }else if(scheme.getType() == TYPE_CUSTOM) {
            drawPoint(canvas,calendar,x);
        }
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // The circle is centred in the cell both ways.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine;
        int cx = x + mItemWidth / 2;

        // Selected days use the selected text paint; otherwise today uses the current-day paint,
        // and other days use the scheme paint or the month paint depending on hasScheme.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    mSelectTextPaint);
        } else if (hasScheme ) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }
    }


    public final void drawPoint(Canvas canvas,Calendar calendar,int x) {
        // White when selected so the dot shows on the selection circle, gray otherwise.
        if(isSelected(calendar)){
            mPointPaint.setColor(Color.WHITE);
        }else{
            mPointPaint.setColor(Color.GRAY);
        }
        // The dot sits 6 * 2dp = 12dp above the bottom of the cell.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - 6 * mPadding, mPointRadius, mPointPaint);
    }

    public final void drawBitmapAt(Canvas canvas,Bitmap bitmap, int x){
        // Horizontally centred on the cell; the top edge is the cell middle plus a bitmap height
        // plus 4.5dp, e.g. a 120 px cell, 20 px bitmap and 9 px for 4.5dp give y = 60 + 20 + 9 =
        // 89.
        canvas.drawBitmap(bitmap,x + mItemWidth / 2 - mActiveBmp.getWidth() / 2,
                mItemHeight / 2 + mActiveBmp.getHeight() + DensityUtil2.dpToPx(4.5f),null);
    }
}
