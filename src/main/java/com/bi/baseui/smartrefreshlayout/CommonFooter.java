/*
 * Load-more footer for SmartRefreshLayout that shows a spinning circle and a status text while the
 * user pulls up. The library calls onStateChanged as the pull moves through its states, which
 * starts the rotation and changes the hint, and calls onFinish when loading ends, which stops the
 * spin, hides the circle and shows a result message. setNoMoreData sets a flag that freezes the
 * footer on a no-more-data message. While that flag is true, state changes and finishes leave the
 * views as they are.
 */
package com.bi.baseui.smartrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bi.baseui.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yy.mobile.ui.utils.DimensUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * Refresh footer.
 */
@Deprecated
public class CommonFooter extends FrameLayout implements RefreshFooter {

    /**
     * Holds the result of inflate with attachToRoot true, which is this footer itself.
     */
    private View mViewRoot;
    private RotateAnimation mRotateAnimation;
    private View mRefreshCircle;
    private TextView mRefreshTextHint;

    /**
     * Set by setNoMoreData; while true, it blocks the view updates in onStateChanged and onFinish.
     */
    private boolean mNoMore;

    public CommonFooter(@NonNull Context context) {
        this(context, null);
    }

    public CommonFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.layout_common_footer, this, true);
        mRefreshTextHint = mViewRoot.findViewById(R.id.refresh_hint);
        mRefreshCircle = mViewRoot.findViewById(R.id.refresh_circle);
        // One full turn around the circle's centre, repeated without end at a constant speed of
        // one turn per 1000 ms.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        // Keeps the footer at least as tall as DimensUtils.dip2pixel makes 60f for this context.
        setMinimumHeight(DimensUtils.dip2pixel(getContext(), 60f));
    }

    @Override
    public @NonNull View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public @NonNull SpinnerStyle getSpinnerStyle() {
        // Translate style, so the library moves the footer along with the content.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetMax, int offsetMin) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (!mNoMore) {
            // Cancels the animation only while it is still running, then detaches it from the
            // circle so the circle stops turning before it is hidden.
            if (mRotateAnimation.hasStarted() && !mRotateAnimation.hasEnded()) {
                mRotateAnimation.cancel();
                mRefreshCircle.clearAnimation();
            }
            mRefreshCircle.setVisibility(GONE);
            if (success) {
                mRefreshTextHint.setText(R.string.bg_load_successfully);
            } else {
                mRefreshTextHint.setText(R.string.bu_failed_to_load);
            }
            // Milliseconds the finished message stays shown before the library closes the footer.
            return 500;
        }
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (!mNoMore) {
            switch (newState) {
                case PullUpToLoad:
                    // An earlier onFinish or setNoMoreData may have hidden the circle, so a new
                    // pull shows it again before the spin restarts.
                    if (mRefreshCircle.getVisibility() != VISIBLE) {
                        mRefreshCircle.setVisibility(VISIBLE);
                    }
                    // startAnimation restarts the rotation from 0 degrees each time the pull
                    // enters PullUpToLoad.
                    mRefreshCircle.startAnimation(mRotateAnimation);
                    mRefreshTextHint.setText(R.string.bu_pull_up_to_load);
                    break;
                case ReleaseToLoad:
                    mRefreshTextHint.setText(R.string.bu_release_to_load);
                    break;
                case Loading:
                    mRefreshTextHint.setText(R.string.bu_loading);
                    break;
                // Other states, None among them, leave the circle and the text unchanged.
                default:
                    break;
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean nomore) {
        // The flag is stored before the check, so passing false turns state updates back on but
        // keeps the no-more-data text until the next state change rewrites it.
        mNoMore = nomore;
        if (nomore) {
            // Same stop sequence as onFinish: cancel a running spin, detach it, then hide the
            // circle.
            if (mRotateAnimation.hasStarted() && !mRotateAnimation.hasEnded()) {
                mRotateAnimation.cancel();
                mRefreshCircle.clearAnimation();
            }
            mRefreshCircle.setVisibility(GONE);
            mRefreshTextHint.setText(R.string.bu_no_more_data);
        }
        // Reports to the library that this footer handled the no-more-data setting.
        return true;
    }
}
