/*
 * Cancels the manager's current dialog first, then calls the click callback if one is set. Unlike
 * dismiss(), cancel() also runs the dialog's cancel listener.
 */
package app.ui.dialog.link;

import android.view.View;

public class CancelThenClickSecondCallback implements View.OnClickListener {

    public DialogLinkManager.ClickCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        manager.dialog.cancel();
        if (callback != null) callback.onClick();
    }
}
