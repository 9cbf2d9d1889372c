package app.common.ui.toast;

import android.widget.Toast;

/** Prepares a toast before it is shown (guards it on Android 7.1, see {@link ToastCompat}). */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void prepare(Toast toast) {
        ToastCompat.hook(toast);
    }
}
