/*
 * Calls onExtra on the full callback when one is set. It neither dismisses nor cancels the dialog.
 */
package app.ui.dialog.link;

import android.view.View;

public class InvokeExtraCallbackClick implements View.OnClickListener {

    public DialogLinkManager.FullDialogCallback callback;

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onExtra();
        }
    }
}
