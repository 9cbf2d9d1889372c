/*
 * Shows the keyboard for the edit text. It casts the manager's held context to Activity, so that
 * context must be an activity and must not have been cleared.
 */
package app.ui.dialog.link;

import android.app.Activity;
import android.widget.EditText;

import com.yy.mobile.util.ImeUtil;

public class ShowImeRunnable implements Runnable {

    public EditText editText;
    public DialogLinkManager manager;

    @Override
    public void run() {
        ImeUtil.showIME((Activity) manager.contextRef.get(), editText);
    }
}
