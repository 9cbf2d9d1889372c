/*
 * Reports the cancel to the checked callback first and then dismisses through dismissSafely. The
 * dialog is dismissed even when no callback is set.
 */
package app.ui.dialog.link;

import android.view.View;

public class CheckBoxCancelClick implements View.OnClickListener {

    public DialogLinkManager.CheckedCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        if (callback != null) callback.onCancel();
        manager.dismissSafely();
    }
}
