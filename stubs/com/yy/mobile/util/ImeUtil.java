// Stand-in for com.yy.mobile.util.ImeUtil of the YY mobile utility SDK (not served by any registry):
// shows and hides the soft keyboard through InputMethodManager.
package com.yy.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ImeUtil {
    private ImeUtil() {
    }

    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showIME(Context context, View view) {
        showIME(context, view, 0);
    }

    public static void showIME(Context context, View view, int flags) {
        InputMethodManager imm = imm(context);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, flags);
        }
    }

    public static void hideIME(Context context, View view) {
        hideIME(context, view, null);
    }

    public static void hideIME(Context context, View view, ResultReceiver receiver) {
        InputMethodManager imm = imm(context);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0, receiver);
        }
    }

    public static void hideIME(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        hideIME(activity, focus);
    }

    public static boolean isImeActive(Context context) {
        InputMethodManager imm = imm(context);
        return imm != null && imm.isActive();
    }
}
