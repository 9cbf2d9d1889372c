/*
 * Cancels the dialog the manager holds at tap time, so the dialog replaced by showDialog is the
 * one cancelled, and then calls onComplete when a callback is set.
 */
package app.ui.dialog.link;

import android.view.View;

public class CancelThenConfirmSecondClick implements View.OnClickListener {

    public DialogLinkManager.SimpleCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        manager.dialog.cancel();
        if (callback != null) callback.onComplete();
    }
}
