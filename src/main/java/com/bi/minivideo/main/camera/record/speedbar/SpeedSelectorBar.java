/*
 * Speed picker with five options from 0.25x to 4x, each a TextView inflated from a layout. A tap
 * or setSpeedMode goes through selectSpeed, which highlights the chosen option and passes its
 * values to the single listener; taps also report a statistics code. The bar can be dimmed and
 * locked as a whole. Specific options can also be locked by their toggle index from -2 to 2, a
 * second numbering alongside the gear constants 0 to 4.
 */
package com.bi.minivideo.main.camera.record.speedbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;

import app.wellato.RecordStatistics;

import java.util.ArrayList;

/**
 * 录制速度  SpeedSelectorBar
 */
public class SpeedSelectorBar extends FrameLayout {

    /**
     * Gear numbers accepted by setSpeedMode and passed to the listener as index. The listener also
     * gets a toggle index equal to gear minus two, e.g. MORE_FAST 4 gives 2.
     */
    public static final int MORE_SLOW = 0;
    public static final int SLOW = 1;
    public static final int STANDARD = 2;
    public static final int FAST = 3;
    public static final int MORE_FAST = 4;

    private Context mContext;

    private OnSpeedChangeListener onSpeedChange;

    private TextView mMoreSlow;
    private TextView mSlow;
    private TextView mStandard;
    private TextView mFast;
    private TextView mMoreFast;

    public interface OnSpeedChangeListener {
        /**
         * on speed change
         *
         * @param index       index
         * @param autodismiss auto
         * @param tip         the speed gear tip
         * @param speedRate   speed rate times to show
         * @param speed       the video encoder speed rate
         * @param toggleIndex index
         */
        void onSpeedChanged(int index, boolean autodismiss,
                            String tip, float speedRate, float speed, int toggleIndex);
    }

    public SpeedSelectorBar(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public SpeedSelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    /**
     * Each click handler passes a speedRate and a speed that are reciprocals: 0.25x passes
     * speedRate 4 and speed 0.25. It also passes autodismiss true and a tip string, then reports a
     * statistics code from "1" to "5".
     */
    private void onMoreSlowClicked(View v) {
        selectSpeed(mMoreSlow, MORE_SLOW, true, "0.25x ", 4f, 0.25f, -2);
        RecordStatistics.reportSpeedChange("1");
    }

    private void onSlowClicked(View v) {
        selectSpeed(mSlow, SLOW, true, "0.5x ", 2.0f, 0.5f, -1);
        RecordStatistics.reportSpeedChange("2");
    }

    private void onStandardClicked(View v) {
        selectSpeed(mStandard, STANDARD, true, "", 1.0f, 1.0f, 0);
        RecordStatistics.reportSpeedChange("3");
    }

    private void onFastClicked(View v) {
        selectSpeed(mFast, FAST, true, "2x ", 0.5f, 2.0f, 1);
        RecordStatistics.reportSpeedChange("4");
    }

    private void onMoreFastClicked(View v) {
        selectSpeed(mMoreFast, MORE_FAST, true, "4x ", 0.25f, 4.0f, 2);
        RecordStatistics.reportSpeedChange("5");
    }

    /**
     * The later SP-based setTextSize replaces the first size, so an active option ends at 18sp and
     * an inactive one at 15sp, with fake bold only when active.
     */
    public final void updateSpeedView(TextView view, boolean active) {
        view.setTextColor(active ? getResources().getColor(R.color.common_orange_theme_color) : Color.parseColor("#ccffffff"));
        view.setTextSize(active ? 17 : 15);
        // 设置字体加粗
        view.getPaint().setFakeBoldText(active);

        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, active ? 18 : 15);
    }

    /**
     * Called from both constructors after mContext is set, since inflation uses it; the inflated
     * views are attached to this bar itself.
     */
    public final void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.speed_selector_bar, this);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "DinPro-Condensed.otf");

        mMoreSlow = findViewById(R.id.video_more_slow);
        mMoreSlow.setTypeface(tf);
        mMoreSlow.setOnClickListener(v -> onMoreSlowClicked(v));

        mSlow = findViewById(R.id.video_slow);
        mSlow.setTypeface(tf);
        mSlow.setOnClickListener(v -> onSlowClicked(v));

        mStandard = findViewById(R.id.video_standard);
        mStandard.setTypeface(tf);
        mStandard.setOnClickListener(v -> onStandardClicked(v));

        mFast = findViewById(R.id.video_fast);
        mFast.setTypeface(tf);
        mFast.setOnClickListener(v -> onFastClicked(v));

        mMoreFast = findViewById(R.id.video_more_fast);
        mMoreFast.setTypeface(tf);
        mMoreFast.setOnClickListener(v -> onMoreFastClicked(v));
    }

    /**
     * Selects standard first through its click handler, which notifies the listener and reports
     * code "3". It then locks every option and dims the whole bar to 40%.
     */
    public void disable() {
        mStandard.callOnClick();
        setAlpha(0.4f);
        setClickable(false);
        mMoreSlow.setClickable(false);
        mSlow.setClickable(false);
        mStandard.setClickable(false);
        mFast.setClickable(false);
        mMoreFast.setClickable(false);
    }

    /**
     * Takes toggle indexes from -2 to 2: listed options are locked and dimmed, and all others are
     * unlocked at full alpha. For [1, 2], the 2x and 4x options lock and the other three unlock.
     * Values outside the range and repeats change nothing more; null or empty returns before
     * touching any view.
     */
    public void disaleIndexs(ArrayList<Integer> indexs) {
        if (indexs == null || indexs.isEmpty()) return;

        ArrayList<View> array = new ArrayList<>();
        array.add(mMoreSlow);
        array.add(mSlow);
        array.add(mStandard);
        array.add(mFast);
        array.add(mMoreFast);

        for (Integer index : indexs) {
            if (index == -2) {
                mMoreSlow.setClickable(false);
                mMoreSlow.setAlpha(0.4f);
                array.remove(mMoreSlow);
            } else if (index == -1) {
                mSlow.setClickable(false);
                mSlow.setAlpha(0.4f);
                array.remove(mSlow);
            } else if (index == 0) {
                mStandard.setClickable(false);
                mStandard.setAlpha(0.4f);
                array.remove(mStandard);
            } else if (index == 1) {
                mFast.setClickable(false);
                mFast.setAlpha(0.4f);
                array.remove(mFast);
            } else if (index == 2) {
                mMoreFast.setClickable(false);
                mMoreFast.setAlpha(0.4f);
                array.remove(mMoreFast);
            }
        }
        // All five were listed, so nothing remains to unlock.
        if (array.isEmpty()) return;
        for (View view : array) {
            view.setClickable(true);
            view.setAlpha(1f);
        }

    }

    /**
     * Resets each option's clickability and alpha but leaves the bar's own alpha, which disable
     * lowers, unchanged.
     */
    public void enableAllIndexs() {
        mMoreSlow.setClickable(true);
        mMoreSlow.setAlpha(1f);
        mSlow.setClickable(true);
        mSlow.setAlpha(1f);
        mStandard.setClickable(true);
        mStandard.setAlpha(1f);
        mFast.setClickable(true);
        mFast.setAlpha(1f);
        mMoreFast.setClickable(true);
        mMoreFast.setAlpha(1f);
    }

    /**
     * Restores the bar's alpha and clickability but not the per-option alpha set by disaleIndexs.
     */
    public void enable() {
        setAlpha(1f);
        setClickable(true);
        mMoreSlow.setClickable(true);
        mSlow.setClickable(true);
        mStandard.setClickable(true);
        mFast.setClickable(true);
        mMoreFast.setClickable(true);
    }

    public final void selectSpeed(TextView view,
                                  int index,
                                  boolean autodismiss,
                                  String tip,
                                  float speedRate,
                                  float speed,
                                  int toggleIndex) {

        // With no listener set nothing happens, not even the highlight, so calling setSpeedMode
        // before setOnSpeedChange leaves the views as they were.
        if (onSpeedChange != null) {
            // Clearing all five first keeps exactly one option highlighted.
            resetSpeedViews();
            updateSpeedView(view, true);
            onSpeedChange.onSpeedChanged(
                    index, autodismiss, tip, speedRate, speed, toggleIndex);
        }
    }

    public final void resetSpeedViews() {
        updateSpeedView(mMoreSlow, false);
        updateSpeedView(mSlow, false);
        updateSpeedView(mStandard, false);
        updateSpeedView(mFast, false);
        updateSpeedView(mMoreFast, false);
    }

    public void setOnSpeedChange(OnSpeedChangeListener onSpeedChange) {
        this.onSpeedChange = onSpeedChange;
    }

    /**
     * Programmatic selection uses the same values as the taps but with autodismiss false, tip null
     * and no statistics report. A gear outside 0 to 4 is ignored.
     */
    public void setSpeedMode(int gear) {
        if (gear == MORE_SLOW) {
            selectSpeed(mMoreSlow, MORE_SLOW, false, null, 4f, 0.25f, -2);
        } else if (gear == SLOW) {
            selectSpeed(mSlow, SLOW, false, null, 2.0f, 0.5f, -1);
        } else if (gear == STANDARD) {
            selectSpeed(mStandard, STANDARD, false, null, 1.0f, 1.0f, 0);
        } else if (gear == FAST) {
            selectSpeed(mFast, FAST, false, null, 0.5f, 2.0f, 1);
        } else if (gear == MORE_FAST) {
            selectSpeed(mMoreFast, MORE_FAST, false, null, 0.25f, 4.0f, 2);
        }
    }
}
