/*
 * Filters list-item clicks by time. Subclasses implement onValidItemClick. onItemClick compares
 * the elapsed realtime with the time of the last accepted click, and sends rejected taps to
 * onFastItemClick, which by default only logs the gap.
 */
package app.material.home;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.log.Logger;

/**
 * Forwards an item click only if more than 800 ms have passed since the last forwarded one.
 */
public abstract class ThrottledItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    /**
     * This is updated only on accepted clicks, so the window runs from the last forwarded click,
     * not the last tap.
     */
    public long lastClickTime = 0;

    public abstract void onValidItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long currentTime = SystemClock.elapsedRealtime();
        // For example, with an accepted click at 1000 ms, a tap at 1500 is rejected and a tap at
        // 1900 passes.
        if (currentTime - lastClickTime > 800) {
            onValidItemClick(adapter, view, position);
            lastClickTime = currentTime;
        } else {
            onFastItemClick(adapter, view, position);
        }
    }

    public void onFastItemClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.log("OptItemClick", "quick click, time:" + (SystemClock.elapsedRealtime() - lastClickTime));
    }
}
