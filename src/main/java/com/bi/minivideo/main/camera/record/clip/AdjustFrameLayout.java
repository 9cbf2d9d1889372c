/*
 * FrameLayout that logs every size change and, after the framework's own onSizeChanged has run,
 * passes the new width and height to its one optional OnSizeChangedListener.
 */
package com.bi.minivideo.main.camera.record.clip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdjustFrameLayout extends FrameLayout {
    public static final String TAG  = "AdjustFrameLayout";
    /**
     * One listener at a time; a new one replaces the old, and null stops the callbacks.
     */
    private OnSizeChangedListener listener;

    public AdjustFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AdjustFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        MLog.info(TAG, "onSizeChanged w:%d h:%d oldw:%d oldh:%d", w, h, oldw, oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        // Old sizes are logged but not passed on.
        if (listener != null) listener.onSizeChange(w, h);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener scl) {
        listener = scl;
    }

    public interface OnSizeChangedListener {
        void onSizeChange(int w, int h);

    }
}
