/*
 * Full-screen, focusable popup with a translucent black background. When shown, it centers itself
 * over the anchor's window and scales a button up from nothing before revealing a text view.
 */
package com.bi.minivideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

public class DislikeWindow extends PopupWindow {
    private OnDislikeClickListener mListener;

    private View mDislikeBtn;
    private View mDislikeTv;

    public DislikeWindow(@NonNull Context context) {
        super(context);
        // MATCH_PARENT on both sides and disabled clipping let the dim background cover the whole
        // screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        // Alpha 99 of 255 is black at about 39% opacity.
        setBackgroundDrawable(new ColorDrawable(Color.argb(99, 0, 0, 0)));
        init(context);
    }

    public final void init(Context context) {

    }

    public void setOnDislikeClick(OnDislikeClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Both axes scale linearly from 0 to 1 over 200 ms.
        AnimatorSet set = new AnimatorSet();
        set.play(animate(mDislikeBtn, "scaleX", 0, 1, 200)).with(animate(mDislikeBtn, "scaleY", 0, 1, 200));
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mDislikeTv.setVisibility(View.VISIBLE);
            }

            // Zeroing the scale at start keeps the button from flashing at full size before the
            // first frame, and the text only appears once the button has reached full size.
            @Override
            public void onAnimationStart(Animator animation) {
                mDislikeBtn.setVisibility(View.VISIBLE);
                mDislikeBtn.setScaleX(0f);
                mDislikeBtn.setScaleY(0f);
            }
        });
        set.start();
    }

    public interface OnDislikeClickListener {

    }

    /**
     * Builds a linear float animator on the named property of the view.
     */
    public static ObjectAnimator animate(View view, String property, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        return animator;
    }
}
