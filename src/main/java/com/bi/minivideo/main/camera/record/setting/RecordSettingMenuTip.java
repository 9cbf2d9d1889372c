/*
 * Bubble popup that shows a one-line tip, styles its bubble and closes itself shortly after it is
 * shown. Showing it through showArrowTo records a preference flag and starts a two-second timer on
 * the main thread. Dismissing it, whether by the timer or by a caller, cancels any pending timer
 * so the runnable cannot fire after the popup has closed.
 */
package com.bi.minivideo.main.camera.record.setting;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.BubbleRelativeLayout;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.yy.mobile.util.pref.CommonPref;

import app.core.naming.DensityUtils;

/**
 * 设置菜单引导
 */

public class RecordSettingMenuTip extends BubblePopupWindow {

    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread, whatever thread
     * schedules it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable firstDelayDismiss = () -> {
        dismissSelf();
    };

    public RecordSettingMenuTip(View rootView, BubbleStyle style) {
        super(rootView, style);
        // Runs after the super constructor and the field initializers, so getContentView() already
        // has a Context and the handler exists.
        initView((ViewGroup) rootView);
    }

    private void dismissSelf() {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelAutoDismiss();
    }

    /**
     * Marks the guide as shown in prefs, then restarts the timer. Removing the pending runnable
     * first means that a second show within two seconds closes the popup 2000 ms after the latest
     * show, not the first.
     */
    public final void scheduleAutoDismiss() {

        CommonPref.instance().putBoolean("record_setting_menu_guid", true);
        handler.removeCallbacks(firstDelayDismiss);
        handler.postDelayed(firstDelayDismiss, 2000);
    }

    public void initView(ViewGroup rootView) {

        TextView rightTipTextView = new TextView(getContentView().getContext());
        rightTipTextView.setTextSize(16);
        rightTipTextView.setTextColor(Color.parseColor("#0d0012"));
        rightTipTextView.setGravity(Gravity.CENTER);
        rightTipTextView.setText("美颜和高级设置在这里噢");

        int height = (int) DensityUtils.dpToPx(42, getContentView().getContext());

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        // -1 is RelativeLayout.TRUE, which turns the bottom alignment rule on.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        rightParams.leftMargin = (int) DensityUtils.dpToPx(15, getContentView().getContext());
        rightParams.rightMargin = (int) DensityUtils.dpToPx(15, getContentView().getContext());

        // Content is added only when the root is a BubbleRelativeLayout; any other root gets no
        // text and no bubble styling.
        if (rootView instanceof BubbleRelativeLayout) {
            BubbleRelativeLayout rl = (BubbleRelativeLayout) rootView;
            rl.setFillColor(Color.parseColor("#DB00ffc0"));
            rl.setCornerRadius(DensityUtils.dpToPx(2, getContentView().getContext()));
            rl.setArrowWidth(DensityUtils.dpToPx(10, getContentView().getContext()));
            rl.setArrowHeight(DensityUtils.dpToPx(5, getContentView().getContext()));

            RelativeLayout relativeLayout1 = new RelativeLayout(getContentView().getContext());
            RelativeLayout.LayoutParams rel1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DensityUtils.dpToPx(42, getContentView().getContext()));

            relativeLayout1.addView(rightTipTextView, rightParams);
            rl.addView(relativeLayout1, rel1);
        }

    }

    public final void cancelAutoDismiss() {
        if (handler != null) {
            handler.removeCallbacks(firstDelayDismiss);
        }
    }

    @Override
    public void showArrowTo(View view, BubbleStyle.ArrowDirection direction, int arrowOffset) {
        super.showArrowTo(view, direction, arrowOffset);
        scheduleAutoDismiss();
    }
}
