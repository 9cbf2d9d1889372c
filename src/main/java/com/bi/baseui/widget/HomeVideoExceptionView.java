/*
 * Shows an error state made of an image, a message and an optional button, inflated from
 * home_video_exception_view. Every constructor calls initView, which inflates the layout into this
 * frame, caches the three child views and routes button taps to onExceptionButtonClick. Unlike
 * ExceptionView it reads no XML attributes, so the background and spacing come only from the
 * layout. The two refreshExceptionView overloads hide or show the button, and a tap reaches the
 * callback only when one has been registered.
 */
package com.bi.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.baseui.R;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HomeVideoExceptionView extends FrameLayout {
    private static final String TAG = HomeVideoExceptionView.class.getSimpleName();

    private ImageView mIvDefault;
    private TextView mTvDefault;
    private TextView mTvButton;
    public ExceptionClickCallback onExceptionClickCallback;

    public HomeVideoExceptionView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HomeVideoExceptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * attrs and defStyleAttr go only to the FrameLayout superclass, and initView never reads them.
     */
    public HomeVideoExceptionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * The clicked view is ignored, and with a null callback the tap does nothing.
     */
    private void onExceptionButtonClick(View v) {
        if (onExceptionClickCallback != null) {
            onExceptionClickCallback.onExceptionClick();
        }
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_video_exception_view, this);

        mIvDefault = findViewById(R.id.iv_default);
        mTvDefault = findViewById(R.id.tv_default);
        mTvButton = findViewById(R.id.tv_exception_button);
        mTvButton.setOnClickListener(view -> onExceptionButtonClick(view));
    }

    /**
     * Hides the button and swaps in the given image resource and text. This needs the views cached
     * by initView, which every constructor calls.
     */
    public void refreshExceptionView(int defaultResId, String text) {
        mTvButton.setVisibility(GONE);
        mIvDefault.setImageResource(defaultResId);
        mTvDefault.setText(text);
    }

    public void refreshExceptionView(int defaultResId, String text, String buttonText) {
        mTvButton.setVisibility(VISIBLE);
        mIvDefault.setImageResource(defaultResId);
        mTvDefault.setText(text);
        mTvButton.setText(buttonText);
    }

    public void setOnExceptionClickCallback(ExceptionClickCallback cb) {
        onExceptionClickCallback = cb;
    }

    /**
     * This interface is separate from ExceptionView.ExceptionClickCallback, so an object
     * implementing one cannot be passed to the other view's setter.
     */
    public interface ExceptionClickCallback {
        void onExceptionClick();
    }
}
