/*
 * SurfaceView that hands its size changes and touch events to the ARGameManager singleton, but
 * only when that manager could be obtained during construction. Otherwise it behaves as a plain
 * SurfaceView.
 */
package com.zalsaza.api.videorecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import engine.core.argame.ARGameManager;

public class VideoSurfaceView extends SurfaceView {

    /**
     * Set by the constructor and read in onSizeChanged and onTouchEvent; it is public, so other
     * code may change it later.
     */
    public boolean mArGameSupport = false;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AR game support is optional; disable it if the manager cannot be loaded
        try {
            ARGameManager.getInstance();
            mArGameSupport = true;
        } catch (Throwable e) {
            mArGameSupport = false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // let this SurfaceView receive draw calls
        setWillNotDraw(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mArGameSupport) {
            ARGameManager.getInstance().onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event first, but when AR support is on its result is
        // replaced by the manager's return value.
        boolean result =super.onTouchEvent(event);
        if (mArGameSupport) {
           return  ARGameManager.getInstance().onTouchEvent(event);
        }
        return result;
    }
}
