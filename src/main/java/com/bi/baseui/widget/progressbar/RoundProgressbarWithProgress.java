/*
 * Lets the parent draw the ring, then writes the percentage centred inside it, in text a quarter
 * of the view's height.
 */
package com.bi.baseui.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bi.baseui.widget.CircleProgressBar;

/**
 * The ring of {@link CircleProgressBar} with the percentage written in its middle.
 */
public class RoundProgressbarWithProgress extends CircleProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressbarWithProgress(Context context) {
        this(context, null);
    }

    public RoundProgressbarWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 96-px-high view gets 24-px text.
        textPaint.setTextSize(getHeight() / 4f);
        // Rounds down as integer division: 1 of 3 shows 33%. A max of 0 or less shows 0%.
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
        // Subtracting half of descent plus ascent (ascent is negative) centres the text vertically
        // on the ring's middle.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
