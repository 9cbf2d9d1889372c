package app.util.permission.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's plain dialogs: a framework Dialog on the given context.
 */
public class DialogBase extends Dialog {

    public DialogBase(Context context) {
        super(context);
    }
}
