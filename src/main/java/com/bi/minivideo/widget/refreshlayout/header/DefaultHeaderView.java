/*
 * Pull-to-refresh header that inflates a hint label and a circle, then spins the circle and
 * changes the hint as a refresh gesture advances. The first scroll event of a gesture starts the
 * spin and shows the release hint. startRefresh switches the hint to loading while the spin keeps
 * running. stopRefresh clears both flags and stops the spin, so the next pull starts it again.
 * Both size getters return one shared static height.
 */
package com.bi.minivideo.widget.refreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import app.util.DensityUtil2;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o.a.a.c_2;

public class DefaultHeaderView extends FrameLayout implements c_2 {

    private TextView mRefreshTextHint;
    private View mRefreshCircle;

    private RotateAnimation mRotateAnimation;
    private boolean mIsShowingPulling;
    private boolean mIsRefreshing;

    /**
     * Static, so every instance shares it, and each constructor overwrites it with the value
     * computed from its own context.
     */
    private static int REFRESH_TRIGGER_HEIGHT;

    public DefaultHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DefaultHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefaultHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        REFRESH_TRIGGER_HEIGHT = DensityUtil2.dip2px(context, 57f);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_header, this);
        mRefreshTextHint = (TextView) findViewById(R.id.refresh_hint);
        mRefreshCircle = findViewById(R.id.refresh_circle);
        // Endless spin around the view's own center
        mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        // One full turn every 1000 ms at constant speed, repeating until stopRefresh cancels it.
        mRotateAnimation.setDuration(1000);
    }


    @Override
    public int getMinRefreshSize() {
        return REFRESH_TRIGGER_HEIGHT;
    }

    @Override
    public int getRefreshingSize() {
        return REFRESH_TRIGGER_HEIGHT;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onScroll(float percent) {
        // Once refreshing, scroll events must not switch the hint back from loading to the release
        // text or restart the spin.
        if (mIsRefreshing) {
            return;
        }
        showPullingState();
    }

    @Override
    public void startRefresh() {
        mIsRefreshing = true;
        showLoadingState();
    }

    @Override
    public void stopRefresh() {
        mIsRefreshing = false;
        mIsShowingPulling = false;
        // With infinite repeats, hasEnded stays false while spinning, so this cancels only a spin
        // that was started. Clearing the animation also detaches it from the circle, so the next
        // startAnimation begins from zero degrees.
        if (mRotateAnimation.hasStarted() && !mRotateAnimation.hasEnded()) {
            mRotateAnimation.cancel();
            mRefreshCircle.clearAnimation();
        }
    }

    public final void showPullingState() {
        // onScroll fires on every move, and this guard keeps the spin from restarting on each
        // event until stopRefresh or showLoadingState clears the flag.
        if (mIsShowingPulling) {
            return;
        }
        mIsShowingPulling = true;
        if (mRefreshCircle.getVisibility() != VISIBLE) {
            mRefreshCircle.setVisibility(VISIBLE);
        }
        mRefreshCircle.startAnimation(mRotateAnimation);
        mRefreshTextHint.setText(getContext().getString(R.string.release_to_load));
    }

    public final void showLoadingState() {
        // Clearing the flag here does not restart the spin, because onScroll returns early while
        // mIsRefreshing is true.
        mIsShowingPulling = false;
        mRefreshTextHint.setText(getContext().getString(R.string.loading));
    }
}
