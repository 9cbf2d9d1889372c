/*
 * Lets the user choose between the CLICK and LONGPRESS capture modes by tapping either label or
 * swiping across the strip. A switch writes the shared model field, slides both label containers
 * together over 50 ms, highlights the chosen label, stores the choice in CommonPref and notifies
 * the ChoiceModelListener. CLICK sits at translationX -moveInstance and LONGPRESS at 0, so
 * moveInstance must match the current layout; onLayout keeps it refreshed from the click
 * container's width.
 */
package com.bi.minivideo.main.camera.record.capturebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

public class SwitchCaptureLayout extends RelativeLayout {

    private ImageView mClickPoint;
    private ImageView mLongPressPoint;
    private RelativeLayout mClickCaptureModel;
    private RelativeLayout mLongPressCaptureModel;
    private TextView mClickTv;
    private TextView mLongPressTv;
    private View mask;
    private static final String TAG = "SwitchCaptureBtn";
    /**
     * Compared in onTouchEvent to find the swipe direction.
     */
    private float downPointX;
    private float upPointX;
    /**
     * System touch slop in pixels; a swipe must travel farther than this to change mode.
     */
    private int mTouchSlop;
    /**
     * Slide distance in pixels; an estimate from bindViews until onLayout stores the measured
     * value.
     */
    private int moveInstance;
    /**
     * Current mode; while it is null, no tap, swipe, switchCapture or selectPosition call has any
     * effect.
     */
    private ClickModel model;
    private ChoiceModelListener mChoicModelListener;

    public SwitchCaptureLayout(Context context) {
        this(context, null);
    }

    public SwitchCaptureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchCaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.switch_capture_layout, this, true);
        bindViews(view);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public interface ChoiceModelListener {
        void onModelChanged(ClickModel model);
    }

    public void setChoiceModelListener(ChoiceModelListener listener) {
        this.mChoicModelListener = listener;
    }

    /**
     * Re-sends the current mode without moving or highlighting anything; skipped if the listener
     * or the mode is null.
     */
    public void callChoiceModelListener() {
        if (mChoicModelListener != null) {
            if (model != null) {
                mChoicModelListener.onModelChanged(model);
            }
        }
    }

    public final void bindViews(View v) {
        mClickCaptureModel = v.findViewById(R.id.click_capture_model);
        mLongPressCaptureModel = v.findViewById(R.id.long_press_capture_model);
        mClickPoint = v.findViewById(R.id.click_capture_point);
        mLongPressPoint = v.findViewById(R.id.long_press_capture_point);
        mClickTv = mClickCaptureModel.findViewById(R.id.click_capture_tv);
        mLongPressTv = mLongPressCaptureModel.findViewById(R.id.long_press_capture_tv);
        LayoutParams clpLarge = (LayoutParams) mClickCaptureModel.getLayoutParams();
        // Estimate used before the first layout: e.g. if 55 dp converts to 165 px and the margin
        // is 15 px, this gives 180.
        moveInstance = (int) (ResolutionUtils.convertDpToPixel(55, getContext()) + clpLarge.leftMargin);
        mClickCaptureModel.setOnTouchListener((v1, event) -> handleClickTouch(v1, event));
        mLongPressCaptureModel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switches only on ACTION_DOWN while CLICK is current; returning false lets normal
                // dispatch go on, so touching the label already chosen does nothing here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (model == ClickModel.CLICK) {
                        model = ClickModel.LONGPRESS;
                        moveRight();
                        // Called at once so the highlight changes now; the animation's last frame
                        // calls it again.
                        selectPosition();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Mirror of the long-press label listener: switches to CLICK on ACTION_DOWN only while
     * LONGPRESS is current.
     */
    private boolean handleClickTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (model == ClickModel.LONGPRESS) {
                model = ClickModel.CLICK;
                moveLeft();
                selectPosition();
                MLog.info(TAG, "Click");
                return true;
            }
        }
        return false;
    }


    /**
     * Sets the mode only, with no slide, highlight, preference write or listener call.
     */
    public void setClickModel(ClickModel model) {

        this.model = model;
    }

    /**
     * Acts even when the mode is unchanged. CLICK posts moveLeft, which also notifies the
     * listener; LONGPRESS is the untranslated position, so it only highlights and does not notify.
     */
    public void initSwitchCapture(ClickModel model1) {
        if (model1 == ClickModel.CLICK) {
            model = ClickModel.CLICK;
            post(() -> moveLeft());
            selectPosition();
        } else if (model1 == ClickModel.LONGPRESS) {
            model = ClickModel.LONGPRESS;
            selectPosition();
        }

    }

    /**
     * Jumps to the CLICK position with no animation, highlight or listener call, using
     * moveInstance as it is when the posted task runs, not the logged value.
     */
    public void initMoveLeft() {
        MLog.info(TAG, "move to left " + model + " moveInstance " + moveInstance);
        post(() -> applyTranslation());
    }

    private void applyTranslation() {
        mClickCaptureModel.setTranslationX(-moveInstance);
        mLongPressCaptureModel.setTranslationX(-moveInstance);
    }

    /**
     * The animated x runs from 0 to moveInstance and is applied as -x, e.g. from 0 down to -180
     * px, always starting from 0. The listener hears of the model the caller already set right
     * after the start, not at the end.
     */
    public void moveLeft() {
        MLog.info(TAG, "move to left " + model + " moveInstance " + moveInstance);
        ValueAnimator animLeft = ValueAnimator.ofFloat(0f, moveInstance);
        animLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = (float) valueAnimator.getAnimatedValue();
                mClickCaptureModel.setTranslationX(-x);
                mLongPressCaptureModel.setTranslationX(-x);
                // The last frame reports the end value, which equals moveInstance, so the
                // highlight and the stored preference are refreshed then.
                if (getMoveInstance(SwitchCaptureLayout.this) == x) {
                    selectPosition();
                }
            }
        });
        animLeft.setDuration(50);
        animLeft.start();
        MLog.info(TAG, "moveLeft ");
        if (mChoicModelListener != null) {
            mChoicModelListener.onModelChanged(model);
        }
    }

    /**
     * Mirror of moveLeft: x runs from -moveInstance to 0, is applied as is, and the highlight is
     * refreshed when it reaches 0.
     */
    public void moveRight() {
        MLog.info(TAG, "move to right " + model + " moveInstance " + moveInstance);
        ValueAnimator animRight = ValueAnimator.ofFloat(-moveInstance, 0f);
        animRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float x = (float) valueAnimator.getAnimatedValue();
                mClickCaptureModel.setTranslationX(x);
                mLongPressCaptureModel.setTranslationX(x);
                if (0f == x) {
                    selectPosition();
                }
            }
        });
        animRight.setDuration(50);
        animRight.start();
        MLog.info(TAG, "moveRight ");
        if (mChoicModelListener != null) {
            mChoicModelListener.onModelChanged(model);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LayoutParams clpLarge = (LayoutParams) mClickCaptureModel.getLayoutParams();
        // E.g. a 150 px container with a 15 px margin gives 165; a row already resting at the old
        // offset is not moved here.
        moveInstance = mClickCaptureModel.getWidth() + clpLarge.leftMargin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view as the gesture's target after
        // ACTION_DOWN, so the ACTION_UP arrives here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPointX = event.getX();
                MLog.info(TAG, "down " + downPointX);
                break;
            case MotionEvent.ACTION_UP:
                upPointX = event.getX();
                MLog.info(TAG, "up " + upPointX);
                // Finger moved left past the slop, e.g. down 300, up 200, slop 16: 100 > 16, so
                // CLICK becomes LONGPRESS. Neither swipe branch calls selectPosition; the
                // highlight follows on the animation's last frame.
                if (downPointX - upPointX > mTouchSlop) {
                    if (model == ClickModel.CLICK) {
                        model = ClickModel.LONGPRESS;
                        moveRight();
                    }
                } else if (downPointX - upPointX < 0) {
                    if (Math.abs(downPointX - upPointX) > mTouchSlop) {
                        if (model == ClickModel.LONGPRESS) {
                            model = ClickModel.CLICK;
                            moveLeft();
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 切换按钮位置
     */
    public void selectPosition() {
        // Stores LONG_PRESS, with an underscore unlike the enum constant, and writes on every
        // call, repeats included.
        if (model == ClickModel.CLICK) {
            mClickPoint.setVisibility(VISIBLE);
            mClickTv.setTextColor(Color.WHITE);
            mLongPressPoint.setVisibility(GONE);
            mLongPressTv.setTextColor(getResources().getColor(R.color.white_0_7_apha));
            CommonPref.instance().putString("RecordClickModel", "CLICK");
        } else if (model == ClickModel.LONGPRESS) {
            mClickPoint.setVisibility(GONE);
            mClickTv.setTextColor(getResources().getColor(R.color.white_0_7_apha));
            mLongPressPoint.setVisibility(VISIBLE);
            mLongPressTv.setTextColor(Color.WHITE);
            CommonPref.instance().putString("RecordClickModel", "LONG_PRESS");
        }
    }

    public static ClickModel getModel(SwitchCaptureLayout capture) {
        return capture.model;
    }

    /**
     * Sets the mode with no visual update, like setClickModel, and returns the value passed in.
     */
    public static ClickModel setModel(SwitchCaptureLayout switchCaptureLayout, ClickModel model) {
        switchCaptureLayout.model = model;
        return model;
    }

    public static RelativeLayout getClickCaptureModel(SwitchCaptureLayout switchCaptureLayout) {
        return switchCaptureLayout.mClickCaptureModel;
    }

    public static RelativeLayout getLongPressCaptureModel(SwitchCaptureLayout switchCaptureLayout) {
        return switchCaptureLayout.mLongPressCaptureModel;
    }

    public static int getMoveInstance(SwitchCaptureLayout switchCaptureLayout) {
        return switchCaptureLayout.moveInstance;
    }


    /**
     * Same effect as tapping a label: slides, highlights at once and notifies the listener; a
     * request for the mode already current is ignored.
     */
    public void switchCapture(ClickModel model) {
        if (model == ClickModel.CLICK) {
            if (this.model == ClickModel.LONGPRESS) {
                this.model = ClickModel.CLICK;
                moveLeft();
                selectPosition();
            }
        } else if (model == ClickModel.LONGPRESS) {
            if (this.model == ClickModel.CLICK) {
                this.model = ClickModel.LONGPRESS;
                moveRight();
                selectPosition();
            }
        }
    }

}
