/*
 * Calls the input callback's cancel first, then hides the keyboard for the edit text if the flag
 * is set and the context is still held, and finally closes the dialog through dismissSafely. The
 * dismiss runs even when no callback is set.
 */
package app.ui.dialog.link;

import android.view.View;
import android.widget.EditText;

import com.yy.mobile.util.ImeUtil;

public class HideImeCancelClick implements View.OnClickListener {

    public DialogLinkManager.InputCallback callback;
    public boolean hideKeyboard;
    public EditText editText;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        if (callback != null) callback.cancel();
        if (hideKeyboard) {
            if (manager.contextRef != null && manager.contextRef.get() != null)
                ImeUtil.hideIME(manager.contextRef.get(), editText);
        }
        manager.dismissSafely();
    }
}
