/*
 * A FrameLayout whose height is always forced to its measured width times a ratio. The ratio is
 * limited to the range 0 to 16:9, and out-of-range values fall back to 1.18.
 */
package com.ai.fly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RatioFrameLayout extends FrameLayout {

    private static final float LIMIT_RATIO = 1.777777778f;//16:9
    private static final float DEFAULT_RATIO = 1.18f;
    private float mRatio = 1.18f;

    public RatioFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1000 px with ratio 1.18 measures children against an exact height of
        // 1180 px, whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (widthSize * mRatio), MeasureSpec.EXACTLY));
    }

    public void setRatio(float ratio) {
        // Negative values, values above 16:9 and NaN (which fails both comparisons) all reset the
        // ratio to DEFAULT_RATIO.
        if (ratio >= 0 && ratio <= LIMIT_RATIO) {
            mRatio = ratio;
        } else {
            mRatio = DEFAULT_RATIO;
        }
        requestLayout();
    }
}
