/*
 * On a tap, closes the manager's current dialog with dismiss() and then calls onConfirm when a
 * callback is set. The manager must be set.
 */
package app.ui.dialog.link;

import android.view.View;

public class DismissThenAcceptFourthClick implements View.OnClickListener {

    public DialogLinkManager.DialogCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        manager.dialog.dismiss();
        if (callback != null) callback.onConfirm();
    }
}
