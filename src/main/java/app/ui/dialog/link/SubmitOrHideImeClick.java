/*
 * Reads the edit text's content and passes it to onSubmit, whose result decides whether the dialog
 * closes. The keyboard is hidden only when the flag is set and the manager's context is still
 * held.
 */
package app.ui.dialog.link;

import android.view.View;
import android.widget.EditText;

import com.yy.mobile.util.ImeUtil;

// Submits the text, optionally hides the keyboard, and dismisses only when the submit was accepted.
public class SubmitOrHideImeClick implements View.OnClickListener {

    public DialogLinkManager.InputCallback callback;
    public EditText editText;
    public boolean hideKeyboard;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        // Starts as true, so a tap with no callback still dismisses the dialog.
        boolean isSuccess = true;
        if (callback != null) {
            final String content = editText.getText().toString();
            isSuccess = callback.onSubmit(content);
        }
        if (hideKeyboard) {
            if (manager.contextRef != null && manager.contextRef.get() != null)
                ImeUtil.hideIME(manager.contextRef.get(), editText);
        }
        // The keyboard is already hidden at this point even when the submit was rejected. A
        // rejected submit keeps the dialog open so the text can be edited.
        if (isSuccess) manager.dismissSafely();
    }
}
