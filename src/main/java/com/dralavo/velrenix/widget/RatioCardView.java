/*
 * Measures a CardView so that its height is 16/9 of its width. The width comes from the incoming
 * spec, or from a first CardView measure pass when that spec is UNSPECIFIED, and both sizes are
 * then forced to EXACTLY.
 */
package com.dralavo.velrenix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RatioCardView extends CardView {
    public RatioCardView(@NonNull Context context) {
        super(context);
    }

    public RatioCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED spec carries no usable size, so CardView measures once and its measured
        // width is used instead.
        if (mode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mWidth = getMeasuredWidth();
        }
        // Integer math truncates: a width of 900 gives 1600, and a width of 100 gives 177.
        int mHeight = mWidth * 16 / 9;
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }
}
