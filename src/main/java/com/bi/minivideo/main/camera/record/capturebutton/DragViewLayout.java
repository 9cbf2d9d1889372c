/*
 * A RelativeLayout that hosts the capture button and turns touches on it into a tap, a long press,
 * or a long press with drag, where dragging the button upward zooms the camera. Touches on the
 * button go through onCaptureBtnTouch into a GestureDetector, while the layout itself feeds a
 * ViewDragHelper that can take over the button for dragging. The two paths share
 * recordModel.mCaptureButtonStatus (1 while a long press runs, 2 once it ends), hasAnimation,
 * needLayout and the delayed runnables on mHander. Presenter, model and callback must be set
 * before onCaptureBtnReady, since the long-press and finish paths call the callback and presenter
 * directly.
 */
package com.bi.minivideo.main.camera.record.capturebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.util.log.MLog;

import app.beauty.spacing.SpacingPair;
import app.core.main.camera.record.component.record.RecordPresenter;

/**
 * 拖动布局，可拖动拍摄按钮
 */
public class DragViewLayout extends RelativeLayout {

    /**
     * Minimum gap in milliseconds between two accepted taps; onSingleTapUp drops any tap that
     * comes within this gap of the last accepted one.
     */
    private static final int MIN_CLICK_DELAY_TIME = 300;

    private static final String TAG = "DragViewLayout";
    private RecordPresenter mPresenter;

    private androidx.customview.widget.ViewDragHelper mDragHelper;
    /**
     * Button's left and top as laid out by onLayout; the button settles back here after a drag,
     * and its y is the reference for the drag-to-zoom mapping.
     */
    private Point mOriginPoint;
    // 是否应该拦截Touch事件
    private boolean shouldIntercept = false;
    /**
     * 拍摄按钮
     */
    private CaptureButton captureBtn;
    private RecordModel recordModel;
    private GestureDetector mGestureDetector;

    //拍摄按钮按压回调
    private CaptureCallback mCaptureBtnCallback;
    /**
     * Time of the last accepted tap in milliseconds; setModel resets it to 0 so the next tap
     * always passes the gap check.
     */
    private long mCurrentLastClick;

    /**
     * Holds the delayed long-press starts; every removeCallbacksAndMessages(null) on it cancels
     * all pending posts at once, which is how an early release stops a long press from starting.
     */
    private Handler mHander = new Handler(Looper.getMainLooper());
    /**
     * True while the press or long-press animation is shown; ensureStart and ensureStop use it to
     * avoid starting or stopping twice.
     */
    private boolean hasAnimation = false;
    /**
     * Cleared while a long press runs so onLayout skips layout, which would snap the dragged
     * button back and overwrite mOriginPoint.
     */
    private boolean needLayout = true;
    private boolean isCaptureBtnReady = false;
    public DragViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = androidx.customview.widget.ViewDragHelper.create(this, 1.0f, new DragCallback());
        // Flag 1 is ViewDragHelper.EDGE_LEFT; onEdgeTouched does nothing, so edge touches have no
        // visible effect.
        mDragHelper.setEdgeTrackingEnabled(1);
        mOriginPoint = new Point();
        mGestureDetector = new GestureDetector(context, onGestureListener);
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewLayout(Context context) {
        this(context, null);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            MLog.info(TAG, "onGestureListener  onDown ");
            if (!isCaptureBtnReady) {
                return false;
            }

            if (mPresenter == null) {
                return false;
            }

            if (mPresenter.isRecordingNow()) {
                return false;
            }

            // The long press starts only if the finger stays down for 200 ms; a tap-up, ACTION_UP
            // or release before then removes this post.
            mHander.postDelayed(this::startLongPressAfterDown, 200);
            return false;
        }

        private void startLongPressAfterDown() {
            startLongPress();
            hasAnimation = true;
            needLayout = false;
            mCaptureBtnCallback.onLongPress();
            // Clears anything else still queued, so a drag capture's pending start cannot fire a
            // second onLongPress.
            mHander.removeCallbacksAndMessages(null);
            MLog.info(TAG, "onPlay");
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isCaptureBtnReady) {
                return false;
            }

            // Status 1 means the long press already began, so this up is not treated as a click.
            if (recordModel.mCaptureButtonStatus == 1) {
                return false;
            }

            mHander.removeCallbacksAndMessages(null);

            MLog.info(TAG, " captureStatus " + mPresenter.getCaptureState());

            // Example: last accepted tap at 1000 and now 1250 gives a delta of 250, which is not
            // above 300, so the tap is dropped; at 1400 the delta is 400, the click fires and 1400
            // becomes the new last tap.
            long delta = System.currentTimeMillis()-mCurrentLastClick;
            MLog.info(TAG, "onGestureListener delayTime "+delta+" -  currentLastClick "+mCurrentLastClick+" = "+ delta);
            if(delta > MIN_CLICK_DELAY_TIME){
                mCurrentLastClick = System.currentTimeMillis();
                mCaptureBtnCallback.onClick();
                MLog.info(TAG, "click capture");
            }


            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.info(TAG, "onGestureListener onScroll ");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            MLog.info(TAG, "onGestureListener onFling ");
            // A fling on the button ends the capture the same way a release does.
            finishCapture();
            return false;
        }

    };

    /**
     * 设置presenter
     */
    public void setPresenter(RecordPresenter presenter) {
        this.mPresenter = presenter;
    }

    public boolean getCaptureBtnStatus(){
        return hasAnimation;
    }

    /**
     * 拍摄按钮准备好后开始响应触摸
     */
    public void onCaptureBtnReady() {
        isCaptureBtnReady = true;
        // The button ignores touches until this point, because the listener is attached only here.
        captureBtn.setOnTouchListener(this::onCaptureBtnTouch);
    }

    private boolean onCaptureBtnTouch(View v, MotionEvent event) {
        MLog.info(TAG, "captureButton onTouch " + event.getAction());

        // Lifting the finger cancels a long press that is still waiting on its 200 ms delay.
        if (MotionEvent.ACTION_UP == event.getAction()){
            mHander.removeCallbacksAndMessages(null);
        }

        // State 0 is ViewDragHelper.STATE_IDLE. When the layout intercepts to start a drag, the
        // button gets ACTION_CANCEL while the helper is busy, so only a cancel seen in the idle
        // state ends the long press here; a drag ends in onViewReleased.
        if (mDragHelper.getViewDragState() == 0) {
            if (recordModel != null && MotionEvent.ACTION_CANCEL == event.getAction()) {
                if (recordModel.mCaptureButtonStatus == 1) {
                    finishCapture();
                }
            }
        }

        if (recordModel != null && MotionEvent.ACTION_UP == event.getAction()){
            if (recordModel.mCaptureButtonStatus == 1) {
                finishCapture();
            }
        }
        // The detector's result is this listener's return value.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Chains the intro animations into endless loops: the press intro switches to a loop once it
     * reaches frame 5, and the long-press intro, played forward, switches to a loop at frame 47.
     */
    private CaptureButton.FrameListener captureBtnAnimationCallback = new CaptureButton.FrameListener() {
        @Override
        public void onFrame(int frameNumber, boolean isReverse) {
            if (frameNumber == 5) {
                captureBtn.stopAnimation();
                captureBtn.setLoops(Integer.MAX_VALUE);
                captureBtn.startAnimation(new SpacingPair(6, 24), false);
            }

            if (frameNumber == 47 && !isReverse) {
                captureBtn.stopAnimation();
                captureBtn.setLoops(Integer.MAX_VALUE);
                captureBtn.startAnimation(new SpacingPair(48, 24), false);
            }
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onFinishInflate() {
        super.onFinishInflate();

        captureBtn = (CaptureButton) findViewById(R.id.button_capture_video);


        // Both masks only log and return false, so their touches are not consumed by these
        // listeners.
        findViewById(R.id.button_capture_video_mask_left).setOnTouchListener((v, event) -> {
            MLog.info(TAG, "captureButton mask left onTouch " + event.getAction());
            return false;
        });
        findViewById(R.id.button_capture_video_mask_right).setOnTouchListener((v, event) -> {
            MLog.info(TAG, "captureButton mask right onTouch " + event.getAction());
            return false;
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper asks tryCaptureView and intercepts only once it has captured the button and a
        // drag is under way.
        final boolean shouldInterceptTouchEvent = mDragHelper.shouldInterceptTouchEvent(ev);
        MLog.info(TAG, "ViewDragHelperCallBack onInterceptTouchEvent [shouldInterceptTouchEvent:%b][capEnable:%b]", shouldInterceptTouchEvent, captureBtn.isEnabled());
        return shouldInterceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MLog.info(TAG, "ViewDragHelperCallBack onTouchEvent");
        mDragHelper.processTouchEvent(event);
        // True only after tryCaptureView accepted the button, so the layout keeps the event stream
        // only during a drag.
        return shouldIntercept;
    }

    @Override
    public void computeScroll() {
        // Drives the settle started by settleCapturedViewAt, one step per frame, until it reports
        // done.
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (!needLayout) {
            MLog.info(TAG, "onLayout don't needLayout");
            return;
        }
        super.onLayout(changed, l, t, r, b);
        // 记录拍摄按钮的原始位置，松手后回到这里
        mOriginPoint.x = captureBtn.getLeft();
        mOriginPoint.y = captureBtn.getTop();
    }


    /**
     * 重置上次点击时间
     */
    public void setModel(ClickModel model) {
        // Only the tap timestamp is reset; the model argument is not read.
        mCurrentLastClick = 0;
    }

    /**
     * 确保单击动画已停止
     */
    public void ensureStop(boolean shouldIgnoreTest) {
        MLog.info(TAG, "ensureStopPointPressAnimation  - " + hasAnimation + " recordStop " + shouldIgnoreTest);
        // Stops only when an animation is showing, so repeated calls have no further effect.
        if (hasAnimation) {
            stopPointPress();
        }
    }

    public void ensureStart(boolean shouldIgnoreTest) {
        MLog.info(TAG, "ensureStartPointPressAnimation  - " +  hasAnimation + " recordStart " + shouldIgnoreTest);
        if (!hasAnimation) {
            startPointPress();
        }
    }

    public class DragCallback extends androidx.customview.widget.ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {

            if (!isCaptureBtnReady) {
                return false;
            }

            // Only the capture button can be dragged; any other child is refused.
            if (captureBtn != child) {
                return false;
            }

            if (recordModel == null) {
                return false;
            }

            if (mPresenter == null) {
                return false;
            }

            // While isRecordingNow() holds, the button can only be dragged while a long press is already
            // running.
            if (mPresenter.isRecordingNow() && recordModel.mCaptureButtonStatus != 1) {
                // This also covers tap-started recording, where the status is not 1.
                return false;
            }

            // Reaching this line means child is the button, so shouldIntercept becomes true and
            // onTouchEvent keeps consuming the drag.
            shouldIntercept = (captureBtn == child);
            return shouldIntercept;
        }


        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            MLog.info(TAG, "ViewDragHelperCallBack onViewCaptured [hasAnimation:%b][enable:%b]", hasAnimation, capturedChild.isEnabled());
            if (!isCaptureBtnReady) {
                return;
            }

            // A drag capture shows the long-press animation at once, then fires onLongPress 200 ms
            // later; clearing the handler first drops onDown's pending post so the callback runs
            // only once.
            if ((capturedChild == captureBtn) && !hasAnimation) {
                startLongPress();
                mHander.removeCallbacksAndMessages(null);
                if (mPresenter != null) {
                    mHander.postDelayed(this::startDragLongPress, 200);
                }
            }

        }

        private void startDragLongPress() {
            hasAnimation = true;
            needLayout = false;
            mCaptureBtnCallback.onLongPress();
            MLog.info(TAG, "onPlay");
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range marks the button as draggable on this axis for the helper's slop
            // checks.
            if (captureBtn == child) {
                return child.getWidth();
            }

            return 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            if (captureBtn == child) {
                return child.getHeight();
            }

            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal moves are not limited, so the button follows the finger freely.
            return left;
        }

        /**
         * 长按拖动拍摄按钮时按纵向位置更新进度
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Zoom follows the finger only while a long press runs; before that, moving the button
            // changes nothing.
            if (recordModel != null && recordModel.mCaptureButtonStatus == 1) {
                if (child == captureBtn) {
                    applyDragProgress(top);
                }
            }
            return top;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            MLog.info(TAG, "ViewDragHelperCallBack onViewReleased");
            if (!isCaptureBtnReady) {
                return;
            }
            // 手指抬起后缓慢移动到指定位置
            if (recordModel != null && releasedChild == captureBtn && recordModel.mCaptureButtonStatus == 1) {
                //设置状态为结束
                recordModel.mCaptureButtonStatus = 2;
                // Starts an animated return to the saved spot, advanced frame by frame by
                // computeScroll.
                mDragHelper.settleCapturedViewAt(mOriginPoint.x, mOriginPoint.y);
                mHander.removeCallbacksAndMessages(null);
                captureBtn.stopAnimation();
                captureBtn.setDrawListener(null);
                captureBtn.setLoops(1);
                captureBtn.setFillAfter(true);
                // Plays frames 35 to 13 in reverse and holds the last frame, the same end
                // animation that stopLongPress and finishCapture use.
                captureBtn.startAnimation(new SpacingPair(35, 13), true);
                MLog.info(TAG, "ViewDragHelperCallBack animation end");
                if (mPresenter != null) {
                    hasAnimation = false;
                    mPresenter.setCaptureState(7);
                    MLog.info(TAG, "set mPresenter capture value " + mPresenter.getCaptureState());
                }
                if (mCaptureBtnCallback != null) {
                    mCaptureBtnCallback.onRelease();
                }
                MLog.info(TAG, "ViewDragHelperCallBack onViewReleased onLongPressUp");
                invalidate();
                shouldIntercept = false;
                // Re-enables layout so the next onLayout records the resting position again.
                needLayout = true;
                resetCaptureValue();
            }
        }
    }

    public final void resetCaptureValue() {
        if (mPresenter != null && mPresenter.getVideoRecord() != null) {
            // Zoom 0 restores the unzoomed view once the capture ends.
            mPresenter.getVideoRecord().setCameraZoom(0);
        }
    }

    /**
     * 应用拖动影响
     */
    public final void applyDragProgress(int top) {
        if (mPresenter != null && mPresenter.getVideoRecord() != null) {
            // Dragging up from the saved top gives a positive fraction. Example: origin y 800, top
            // 400 gives 0.5, and with a maximum zoom of 10 the zoom becomes 5; top 900 gives
            // -0.125, clamped to 0; top -100 gives 1.125, clamped to 1.
            float progress = (mOriginPoint.y - (float) top) / (float) mOriginPoint.y;
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 1) {
                progress = 1;
            }
            int totalVolume = mPresenter.getVideoRecord().getCameraMaxZoom();
            // A maximum of 0 means the camera offers no zoom, so the zoom is left unchanged.
            if (totalVolume == 0) {
                return;
            }
            mPresenter.getVideoRecord().setCameraZoom((int)(progress * totalVolume));
        }
    }

    public void setOnCaptureBtnPressListener(CaptureCallback listener) {
        this.mCaptureBtnCallback = listener;
    }

    public CaptureCallback getCaptureBtnCallback(){
        return mCaptureBtnCallback;
    }

    public void setRecordModel(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    /**
     * 开始长按
     */
    public void startLongPress() {
        MLog.info("xiaoming", "[captureButton] startLongPress!");
        if (recordModel == null) {
            return;
        }
        // Status 1 is what enables drag zoom, blocks taps and lets a release or cancel end the
        // capture.
        recordModel.mCaptureButtonStatus = 1;

        captureBtn.stopAnimation();
        captureBtn.setDrawListener(captureBtnAnimationCallback);
        captureBtn.setLoops(1);
        captureBtn.setFillAfter(false);
        // Plays the long-press intro forward without holding the last frame; the frame listener
        // takes over at frame 47 and loops.
        captureBtn.startAnimation(new SpacingPair(41, 7), false);
    }

    /**
     * 结束长按
     */
    public void stopLongPress() {
        MLog.info("xiaoming", "[captureButton] stopLongPress!");
        captureBtn.stopAnimation();
        captureBtn.setDrawListener(null);
        captureBtn.setLoops(1);
        captureBtn.setFillAfter(true);
        // Reverse end animation without the frame listener, so it plays once and stays on its last
        // frame.
        captureBtn.startAnimation(new SpacingPair(35, 13), true);
    }

    /**
     * 开始单击
     */
    public void startPointPress() {

        MLog.info("xiaoming", "[captureButton] startPointPress!");
        // Set before the animation starts, so ensureStart will not start it again.
        hasAnimation = true;

        captureBtn.getCurrentFrame();

        captureBtn.stopAnimation();
        captureBtn.setLoops(1);
        captureBtn.setDrawListener(captureBtnAnimationCallback);
        captureBtn.setFillAfter(false);
        // Plays frames 0 to 6 forward; at frame 5 the listener switches to the endless loop.
        captureBtn.startAnimation(new SpacingPair(0, 6), false);
    }

    /**
     * 结束单击
     */
    public void stopPointPress() {
        MLog.info("xiaoming", "[captureButton] stopPointPress!");
        hasAnimation = false;
        captureBtn.stopAnimation();
        captureBtn.setDrawListener(null);
        captureBtn.setLoops(1);
        captureBtn.setFillAfter(true);
        // Plays the same range reversed with no listener, so it never re-enters the loop.
        captureBtn.startAnimation(new SpacingPair(0, 6), true);
    }

    public final void finishCapture(){
        // Moves the button back at once, with no settle animation, since this path ends the
        // capture without a drag release.
        captureBtn.setX(mOriginPoint.x);
        captureBtn.setY(mOriginPoint.y);
        mHander.removeCallbacksAndMessages(null);
        captureBtn.stopAnimation();
        captureBtn.setDrawListener(null);
        captureBtn.setLoops(1);
        captureBtn.setFillAfter(true);
        captureBtn.startAnimation(new SpacingPair(35, 13), true);
        MLog.info(TAG, "captureButton onTouch animation end");
        hasAnimation = false;
        if (recordModel != null) {
            recordModel.mCaptureButtonStatus = 2;
        }
        // Capture state 7 is the same value onViewReleased sets when a drag ends.
        mPresenter.setCaptureState(7);
        mCaptureBtnCallback.onRelease();
        resetCaptureValue();
        MLog.info(TAG, "set mPresenter capture value " + mPresenter.getCaptureState());
        MLog.info(TAG, "user finger leave touch");
        needLayout = true;
    }

    /**
     * Receives the three outcomes of a touch on the button: a debounced tap, the start of a long
     * press, and its end.
     */
    public interface CaptureCallback {

        void onClick();

        // 长按时触发
        void onLongPress();

        // 抬起时触发
        void onRelease();
    }
}
