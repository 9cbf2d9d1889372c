/*
 * Pull-to-refresh header built from two Lottie animations. One is scrubbed to follow the pull
 * distance, and the other plays once the user lets go. onMoving maps the drag fraction onto the
 * pulling animation's progress, and onReleased hides that animation and starts the updating one.
 * onFinish pauses the updating animation, and entering PullDownToRefresh swaps back to the pulling
 * animation at frame 0. The public setters change the color, gravity, container height and padding
 * of the inflated layout.
 */
package com.bi.baseui.smartrefreshlayout;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bi.baseui.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

public class CommonHeaderTransparent extends FrameLayout implements RefreshHeader {

    private View mViewRoot;
    /**
     * Inner container whose height and padding the setters change; the setters do nothing when it
     * was not found in the layout.
     */
    private View mContainer;
    private LottieAnimationView mUpdatingView;
    private LottieAnimationView mPullingView;

    public CommonHeaderTransparent(@NonNull Context context) {
        this(context, null);
    }

    public CommonHeaderTransparent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeaderTransparent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Starting arrangement: only the pulling animation is visible.
     */
    public final void resetViews() {
        mPullingView.setVisibility(View.VISIBLE);
        mUpdatingView.setVisibility(View.GONE);
    }

    public final void initView(Context context) {
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.layout_common_header_transparent, this, true);
        mContainer = mViewRoot.findViewById(R.id.custom_header_container);
        mPullingView = mViewRoot.findViewById(R.id.custom_refresh_pull);
        mUpdatingView = mViewRoot.findViewById(R.id.custom_refresh_updating);
        // Runs at construction, so before any pull only the pulling animation shows.
        resetViews();
    }


    @Override
    public @NonNull View getView() {
        return this;
    }

    @Override
    public @NonNull SpinnerStyle getSpinnerStyle() {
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
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }


    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mUpdatingView.pauseAnimation();
        // Milliseconds before the library closes the header after a finish, shorter than the 500
        // used by the circle headers.
        return 100;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only the start of a new pull resets the views; every other state leaves them for
        // onMoving, onReleased and onFinish to handle.
        switch (newState) {
            case PullDownToRefresh:
                mPullingView.setVisibility(View.VISIBLE);
                mPullingView.setProgress(0f);//重置第一帧动画
                mUpdatingView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // The library's drag fraction becomes the animation progress, so a pull to half the header
        // height shows the pulling animation at its midpoint.
        mPullingView.setProgress(percent);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        mPullingView.setProgress(0);//重置第一帧动画
        mPullingView.setVisibility(GONE);

        mUpdatingView.setVisibility(View.VISIBLE);
        mUpdatingView.playAnimation();//正式播放刷新动画
    }

    public void setColorFilter(int color) {
        SimpleColorFilter filter = new SimpleColorFilter(color);
        // The "**" key path matches every layer, so the filter tints the whole animation.
        KeyPath keyPath = new KeyPath("**");
        // A single callback is shared by both animations, so they always get the same color.
        LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(filter);
        mPullingView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
        mUpdatingView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
    }

    public void setRefreshImageGravity(int gravity) {
        // The cast expects the animations to sit in a FrameLayout. The parameters are changed in
        // place and apply at the next layout pass.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPullingView.getLayoutParams();
        params.gravity = gravity;
        params = (FrameLayout.LayoutParams) mUpdatingView.getLayoutParams();
        // Both animations get the same gravity, so they line up when they swap on release and on a
        // new pull.
        params.gravity = gravity;
    }

    public void setLayoutHeight(int height) {
        // Returns without change when the layout has no custom_header_container.
        if (mContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        // The height is written into the existing layout parameters in place and applies when the
        // container is next measured.
        params.height = height;
    }

    public void setLayoutPadding(int left, int top, int right, int bottom) {
        if (mContainer == null) {
            return;
        }
        mContainer.setPadding(left, top, right, bottom);
    }
}
