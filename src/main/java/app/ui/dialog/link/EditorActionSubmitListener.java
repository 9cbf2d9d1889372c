/*
 * When the keyboard's action matches, passes the edit text's current content to onSubmit. The
 * result of onSubmit is ignored, and the dialog is not closed here.
 */
package app.ui.dialog.link;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class EditorActionSubmitListener implements TextView.OnEditorActionListener {
    public DialogLinkManager.InputCallback callback;
    public EditText et;

    // Action id 6 is the keyboard's "done" action.
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 6 && callback != null) {
            callback.onSubmit(et.getText().toString());
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the submit.
        return false;
    }
}
