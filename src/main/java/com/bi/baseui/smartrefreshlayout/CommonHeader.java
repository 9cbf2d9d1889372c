/*
 * Pull-to-refresh header for SmartRefreshLayout with a spinning circle and a hint text, and no
 * no-more-data mode. onStateChanged starts the spin and the pull prompt when a pull begins or the
 * header returns to None, and it changes only the text on release and during refresh. onFinish
 * stops the spin, hides the circle and shows a success or failure message, which the library keeps
 * on screen for 500 ms. A normal cycle runs PullDownToRefresh, ReleaseToRefresh, Refreshing,
 * onFinish, then None, and None makes the circle visible and spinning again for the next pull.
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

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

@Deprecated
public class CommonHeader extends FrameLayout implements RefreshHeader {

    private View mViewRoot;
    /**
     * Endless rotation that is started on pull and on None, and cancelled in onFinish.
     */
    private RotateAnimation mRotateAnimation;
    private View mRefreshCircle;
    private TextView mRefreshTextHint;

    public CommonHeader(@NonNull Context context) {
        this(context, null);
    }

    public CommonHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.layout_common_header, this, true);
        mRefreshTextHint = mViewRoot.findViewById(R.id.refresh_hint);
        mRefreshCircle = mViewRoot.findViewById(R.id.refresh_circle);
        // One full turn around the circle's centre, repeated without end, linear, 1000 ms per
        // turn.
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        // Minimum height comes from DimensUtils.dip2pixel applied to 60f.
        setMinimumHeight(DimensUtils.dip2pixel(getContext(), 60f));
    }

    @Override
    public @NonNull View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public @NonNull SpinnerStyle getSpinnerStyle() {
        // Translate style, so the library moves the header along with the content.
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
        // Stops the rotation only while it is still running and detaches it, so the hidden circle
        // does not keep turning.
        if (mRotateAnimation.hasStarted() && !mRotateAnimation.hasEnded()) {
            mRotateAnimation.cancel();
            mRefreshCircle.clearAnimation();
        }
        mRefreshCircle.setVisibility(GONE);
        if (success) {
            mRefreshTextHint.setText(R.string.bu_refresh_successfully);
        } else {
            // The failure text is set from an inline string literal, not from a string resource.
            mRefreshTextHint.setText("\u5237\u65b0\u5931\u8d25");
        }
        // Milliseconds the result message stays before the library closes the header.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                // onFinish hid the circle, so a new pull shows it again before the rotation
                // restarts from 0 degrees.
                if (mRefreshCircle.getVisibility() != VISIBLE) {
                    mRefreshCircle.setVisibility(VISIBLE);
                }
                mRefreshCircle.startAnimation(mRotateAnimation);
                mRefreshTextHint.setText(R.string.bu_pull_down_to_refresh);
                break;
            case ReleaseToRefresh:
                mRefreshTextHint.setText(R.string.bu_release_to_refresh);
                break;
            case Refreshing:
                mRefreshTextHint.setText(R.string.bu_refreshing);
                break;
            // Going back to None restores the pull prompt and a spinning circle, so the header is
            // ready for the next pull after a finish.
            case None:
                if (mRefreshCircle.getVisibility() != VISIBLE) {
                    mRefreshCircle.setVisibility(VISIBLE);
                }
                mRefreshCircle.startAnimation(mRotateAnimation);
                mRefreshTextHint.setText(R.string.bu_pull_down_to_refresh);
                break;
            default:
                break;
        }
    }
}
