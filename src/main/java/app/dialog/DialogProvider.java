/*
 * Gives callers the Dialog behind each wrapper class implementing it.
 */
package app.dialog;

import android.app.Dialog;

public interface DialogProvider {

    Dialog getDialog();

}
