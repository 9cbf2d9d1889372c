package app.mini.ui.click;

import android.view.View;

import app.ui.util.TimeThrottle;

/**
 * A click listener that takes one click at a time: a click within 500 ms of the last one taken goes
 * to onClickIgnored, the others to onSingleClick.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (TimeThrottle.isCheckThrottled()) {
            onClickIgnored();
        } else {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

    public abstract void onClickIgnored();
}
