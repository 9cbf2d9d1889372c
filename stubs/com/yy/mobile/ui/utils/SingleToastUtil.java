// Stand-in for com.yy.mobile.ui.utils.SingleToastUtil of the YY mobile UI SDK (not served by any
// registry): shows one short toast at a time, replacing the one still on screen.
package com.yy.mobile.ui.utils;

import android.widget.Toast;

import tv.athena.util.RuntimeInfo;

public final class SingleToastUtil {
    private static Toast current;

    private SingleToastUtil() {
    }

    public static void showToast(String text) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(RuntimeInfo.getAppContext(), text, Toast.LENGTH_SHORT);
        current.show();
    }
}
