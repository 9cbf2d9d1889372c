/*
 * Reads the check box state at tap time, passes it to onResult, and then dismisses through
 * dismissSafely. The dismiss happens even without a callback, and checkBox must be set whenever a
 * callback is.
 */
package app.ui.dialog.link;

import android.view.View;
import android.widget.CheckBox;

public class CheckBoxConfirmClick implements View.OnClickListener {

    public DialogLinkManager.CheckedCallback callback;
    public CheckBox checkBox;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        if (callback != null) callback.onResult(checkBox.isChecked());
        manager.dismissSafely();
    }
}
