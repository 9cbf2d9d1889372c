// Stand-in for com.lib.common.util.DisplayUtil, a display helper of the maker's common library (not
// served by any registry): the screen size in pixels.
package com.lib.common.util;

import android.content.res.Resources;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
