package app.ui.dialog3;

import android.app.Dialog;

/**
 * Told about the dialog DialogLinkManager has just built and shown, so the caller can fill its views.
 */
public interface DialogShowCallback {
    void onShow(Dialog dialog);
}
