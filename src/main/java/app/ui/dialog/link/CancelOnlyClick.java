/*
 * Tapping the view calls the input callback's cancel method and nothing else. The dialog stays
 * open, and nothing happens when no callback is set.
 */
package app.ui.dialog.link;

import android.view.View;

public class CancelOnlyClick implements View.OnClickListener {

    public DialogLinkManager.InputCallback callback;

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.cancel();
        }
    }
}
