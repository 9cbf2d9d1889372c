/*
 * With a callback set, dismisses the dialog first and then calls onCancel. Without one, the tap is
 * ignored and the dialog stays open.
 */
package app.ui.dialog.link;

import android.view.View;

public class GuardedDismissCancelClick implements View.OnClickListener {

    public DialogLinkManager.DialogCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        if (callback != null) {
            manager.dialog.dismiss();
            callback.onCancel();
        }
    }
}
