// Stand-in for com.yy.mobile.util.DimenConverter from the maker's "yy" mobile SDK, which no registry
// serves: dip and sp to whole pixels, rounded to the nearest pixel.
package com.yy.mobile.util;

import android.content.Context;

public final class DimenConverter {

    private DimenConverter() {
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        return dip2px(context, (float) dip);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
