/*
 * Counts a click as valid only when more than 800 ms of elapsed realtime have passed since the
 * last valid click; faster taps go to onQuickClick, which logs them.
 */
package app.material.edit.impl;

import android.os.SystemClock;
import android.view.View;

import app.log.Logger;

/**
 * 防抖动点击监听器
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime = 0L;

    public void onQuickClick(View v) {
        Logger.log("OptClick", "quick click, time:" + (SystemClock.elapsedRealtime() - lastClickTime));
    }

    public abstract void onValidClick(View v);

    @Override
    public void onClick(View v) {
        long ct = SystemClock.elapsedRealtime();
        // lastClickTime moves only on valid clicks, so with a valid click at 1000, taps at 1500
        // and 1900 are quick (500) and valid (900).
        if (ct - lastClickTime > 800) {
            onValidClick(v);
            lastClickTime = ct;
        } else {
            onQuickClick(v);
        }
    }
}
