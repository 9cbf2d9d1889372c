/*
 * Forwards a cancel of the dialog, such as the back key, an outside touch or cancel(), to the
 * input callback's cancel method. It does nothing when no callback is set.
 */
package app.ui.dialog.link;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnCancelListener {

    public DialogLinkManager.InputCallback callback;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) callback.cancel();
    }
}
