/*
 * A transparent pull-to-refresh header for SmartRefreshLayout that switches between two Lottie
 * views. While the user drags, onMoving sets the pulling animation's frame from the drag percent.
 * On release the header hides that view and plays the updating animation. onFinish pauses it and
 * asks the layout to wait 100 ms before springing back. Entering PullDownToRefresh restores the
 * pulling view for the next cycle. Public setters tint both animations and adjust the container's
 * height and padding and the gravity of the two animation views.
 */
package com.bi.musicstore.music.ui.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.bi.musicstore.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class CommonHeaderTransparent extends FrameLayout implements RefreshHeader {

    private View mViewRoot;
    private View mContainer;
    private LottieAnimationView mPullingView;
    private LottieAnimationView mUpdatingView;

    public CommonHeaderTransparent(@NonNull Context context) {
        this(context, null);
    }

    public CommonHeaderTransparent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeaderTransparent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        // With attachToRoot true, inflate returns this header itself. The lookups below therefore
        // search the children that were just inflated into it.
        mViewRoot = LayoutInflater.from(context).inflate(R.layout.music_store_header, this, true);
        mContainer = mViewRoot.findViewById(R.id.custom_header_container);
        mPullingView = (LottieAnimationView) mViewRoot.findViewById(R.id.custom_refresh_pull);
        mUpdatingView = (LottieAnimationView) mViewRoot.findViewById(R.id.custom_refresh_updating);
        initRefreshAnim(); // init the animation view

    }

    /**
     * This is the idle state: the pulling view is shown and the updating view is hidden.
     */
    private void initRefreshAnim() {
        mPullingView.setVisibility(View.VISIBLE);
        mUpdatingView.setVisibility(View.GONE);
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int headHeight, int extendHeight) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // percent is the drag offset relative to the header height, so the animation follows the
        // finger. For example, a drag of half the header height shows the frame at progress 0.5.
        mPullingView.setProgress(percent);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // The progress is reset to 0 so the next pull starts from the first frame. The pulling
        // view is then swapped out for the updating view.
        mPullingView.setProgress(0);
        mPullingView.setVisibility(GONE);
        mUpdatingView.setVisibility(VISIBLE);
        mUpdatingView.playAnimation();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Pausing keeps the current frame visible while the header retracts.
        mUpdatingView.pauseAnimation();
        return 100; //延迟100毫秒之后再弹回
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only PullDownToRefresh is handled. It resets the views in case a previous refresh left
        // the updating view showing. Other states leave the views as they are.
        switch (newState) {
            case PullDownToRefresh:
                mPullingView.setVisibility(View.VISIBLE);
                mPullingView.setProgress(0);
                mUpdatingView.setVisibility(View.GONE);
                break;
        }
    }

    public void setColorFilter(int color) {
        SimpleColorFilter filter = new SimpleColorFilter(color);
        // The "**" key path matches every layer, so one callback tints all content of both
        // animations.
        KeyPath keyPath = new KeyPath("**");
        LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(filter);
        mPullingView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
        mUpdatingView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
    }

    public void setLayoutHeight(int height) {
        // mContainer is null if the inflated layout has no custom_header_container.
        if (mContainer == null) {
            return;
        }
        ViewGroup.LayoutParams containerLayoutParams = mContainer.getLayoutParams();
        // The new height takes effect at the container's next layout pass.
        containerLayoutParams.height = height;
    }

    public void setLayoutPadding(int left, int top, int right, int bottom) {
        if (mContainer == null) {
            return;
        }
        mContainer.setPadding(left, top, right, bottom);
    }

    public void setRefreshImageGravity(int gravity) {
        // The cast requires each animation view's parent to be a FrameLayout. The gravity applies
        // at the next layout pass.
        FrameLayout.LayoutParams pullingParams = (LayoutParams) mPullingView.getLayoutParams();
        pullingParams.gravity = gravity;

        FrameLayout.LayoutParams updatingParams = (LayoutParams) mUpdatingView.getLayoutParams();
        updatingParams.gravity = gravity;
    }
}
