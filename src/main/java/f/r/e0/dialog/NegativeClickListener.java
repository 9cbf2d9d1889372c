/*
 * Dismisses the handler's dialog, then reports button 0 to the handler's listener if one is set.
 */
package f.r.e0.dialog;

import android.view.View;

public class NegativeClickListener implements View.OnClickListener {

    public ButtonDialogHandler handler;

    @Override
    public void onClick(View view) {
        handler.dismiss();
        if (handler.getClickListener() != null) {
            handler.getClickListener().onClick(handler.getDialog(), 0);
        }
    }
}
