/*
 * Dismisses the owner's dialog, then calls onCancel if a callback is set; owner must be assigned
 * before any click.
 */
package app.ui.util;

import android.view.View;

public class CancelClickListener implements View.OnClickListener{
    public DialogHolder owner;


    @Override
    public void onClick(View v) {
        DialogHolder.getDialog(owner).dismiss();
        if(DialogHolder.getCallback(owner) != null){
            DialogHolder.getCallback(owner).onCancel();
        }
    }
}
