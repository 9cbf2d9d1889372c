/*
 * Holds a dialog and an optional click listener that the positive and negative button listeners
 * read when a button is pressed.
 */
package f.r.e0.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 *This class is to be used for handling 2 button dialogs
 */
public class ButtonDialogHandler implements DialogActions{

    public Dialog dialog;

    public DialogInterface.OnClickListener clickListener;

    public ButtonDialogHandler() {
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public DialogInterface.OnClickListener getClickListener() {
        return clickListener;
    }
}
