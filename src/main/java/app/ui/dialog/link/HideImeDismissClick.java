package app.ui.dialog.link;

import android.view.View;
import android.widget.EditText;

import com.yy.mobile.util.ImeUtil;

/**
 * Confirms through the input callback first, then hides the keyboard for the edit text when the
 * flag is set and the manager's context is still present. Last, it closes the dialog through
 * dismissSafely, which runs with or without a callback.
 */
public class HideImeDismissClick implements View.OnClickListener {

    public DialogLinkManager.InputCallback callback;
    public boolean hideKeyboard;
    public EditText editText;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        if (callback != null) callback.onConfirm();
        if (hideKeyboard) {
            if (manager.contextRef != null && manager.contextRef.get() != null) {
                ImeUtil.hideIME(manager.contextRef.get(), editText);
            }
        }
        manager.dismissSafely();
    }
}
