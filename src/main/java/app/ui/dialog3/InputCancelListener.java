/*
 * Forwards a cancel of the dialog to the listener's onCancel, passing the edit text as the view.
 * It does nothing when no listener is set.
 */
package app.ui.dialog3;

import android.content.DialogInterface;
import android.widget.EditText;

public class InputCancelListener implements DialogInterface.OnCancelListener {
    public EditText editText;
    public InputDialog.InputDialogListener listener;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(editText);
        }
    }
}
