package com.bi.baseui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * A banner gallery that moves on to the next banner every few seconds while it is on screen;
 * endAutoScroll stops that until it is attached again.
 */
public class AdGallery extends Gallery {
    private static final long AUTO_SCROLL_MS = 4000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                if (getSelectedItemPosition() >= getCount() - 1) {
                    setSelection(0);
                } else {
                    onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                }
            }
            postDelayed(this, AUTO_SCROLL_MS);
        }
    };

    public AdGallery(Context context) {
        super(context);
    }

    public AdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        endAutoScroll();
        postDelayed(next, AUTO_SCROLL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        endAutoScroll();
        super.onDetachedFromWindow();
    }

    public void endAutoScroll() {
        removeCallbacks(next);
    }
}
