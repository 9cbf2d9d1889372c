/*
 * Closes the dialog the manager holds at tap time, then reports completion through the simple
 * callback's onComplete when a callback is present.
 */
package app.ui.dialog.link;

import android.view.View;

public class DismissThenHandlerAcceptClick implements View.OnClickListener {

    public DialogLinkManager.SimpleCallback callback;
    public DialogLinkManager manager;

    @Override
    public void onClick(View v) {
        manager.dialog.dismiss();
        if (callback != null) callback.onComplete();
    }
}
