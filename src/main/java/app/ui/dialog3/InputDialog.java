package app.ui.dialog3;

import android.content.Context;
import android.view.View;

import app.util.permission.dialog.DialogBase;

public class InputDialog extends DialogBase {

    public InputDialog(Context context) {
        super(context);
    }

    /**
     * onCancel receives the EditText passed by InputCancelListener.
     */
    public interface InputDialogListener {
        boolean onSubmit(String content, View view);

        void onCancel(View view);
    }
}
