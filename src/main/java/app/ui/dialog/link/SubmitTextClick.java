/*
 * Sends the edit text's current content to onSubmit on each tap. The result is ignored, and the
 * dialog is never closed here.
 */
package app.ui.dialog.link;

import android.view.View;
import android.widget.EditText;

public class SubmitTextClick implements View.OnClickListener {

    public DialogLinkManager.InputCallback callback;
    public EditText editText;

    @Override
    public void onClick(View v) {
        if (callback != null) {
            final String content = editText.getText().toString();
            callback.onSubmit(content);
        }
    }
}
