package com.bi.baseui.videoseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks points in time (ms) along the seek bar: each point is drawn at point / duration of the
 * width, with the indicator drawable when one is set, else as a thin line.
 */
public class BreakPointView extends View {

    private final List<Integer> points = new ArrayList<>();
    private int duration;
    private Drawable indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BreakPointView(Context context) {
        this(context, null);
    }

    public BreakPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    public void setBreakPoints(List<Integer> breakPoints) {
        points.clear();
        if (breakPoints != null) {
            points.addAll(breakPoints);
        }
        invalidate();
    }

    public List<Integer> getBreakPoints() {
        return points;
    }

    public void setIndicatorDrawable(Drawable drawable) {
        this.indicator = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0 || points.isEmpty()) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        for (Integer point : points) {
            if (point == null || point < 0 || point > duration) {
                continue;
            }
            float x = w * (point / (float) duration);
            if (indicator != null) {
                int iw = indicator.getIntrinsicWidth() > 0 ? indicator.getIntrinsicWidth() : (int) paint.getStrokeWidth();
                int left = (int) (x - iw / 2f);
                indicator.setBounds(left, 0, left + iw, h);
                indicator.draw(canvas);
            } else {
                canvas.drawLine(x, 0, x, h, paint);
            }
        }
    }
}
