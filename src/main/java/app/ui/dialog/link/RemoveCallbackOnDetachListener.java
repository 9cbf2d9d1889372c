/*
 * Removes the pending runnable from the text view's message queue when a watched view leaves its
 * window. Attaching does nothing.
 */
package app.ui.dialog.link;

import android.view.View;
import android.widget.TextView;

public class RemoveCallbackOnDetachListener implements View.OnAttachStateChangeListener {
    public TextView view;
    public Runnable pendingRunnable;

    @Override
    public void onViewDetachedFromWindow(View v) {
        view.removeCallbacks(pendingRunnable);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }
}
