// Stand-in for com.yy.mobile.util.ResolutionUtils from the maker's "yy" mobile SDK, which no registry
// serves: dp to pixel conversion and the screen size, read from the context's display metrics.
package com.yy.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ResolutionUtils {

    private ResolutionUtils() {
    }

    /** Pixels for {@code dp} density-independent pixels on the context's display. */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
