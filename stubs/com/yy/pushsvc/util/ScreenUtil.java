// Stand-in for the maker's push SDK screen helper (com.yy.pushsvc.util.ScreenUtil), which no registry serves.
package com.yy.pushsvc.util;

import android.content.res.Resources;

public class ScreenUtil {
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
