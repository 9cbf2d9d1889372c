// Stand-in for com.yy.mobile.ui.utils.DimensUtils of the maker's "yymobile" UI SDK (not served by any
// registry): dp to pixel conversion with the context's display density.
package com.yy.mobile.ui.utils;

import android.content.Context;

public class DimensUtils {

    /** dp converted to pixels, rounded to the nearest pixel. */
    public static int dip2pixel(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
