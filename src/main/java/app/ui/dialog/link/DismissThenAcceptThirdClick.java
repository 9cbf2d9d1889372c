/*
 * Dismisses the manager's current dialog unconditionally, then calls onConfirm if a callback
 * exists. The cancel listener is not triggered, because dismiss() is used.
 */
package app.ui.dialog.link;

import android.view.View;

public class DismissThenAcceptThirdClick implements View.OnClickListener {

    public DialogLinkManager.DialogCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        manager.dialog.dismiss();
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
