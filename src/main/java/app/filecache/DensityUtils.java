/*
 * Converts dp to pixels with the display density and reads the screen size, falling back when no
 * context is given.
 */
package app.filecache;

import android.content.Context;

public class DensityUtils {

    /**
     * dp转px，四舍五入取整  1.5->2
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            // Without a context, dp is treated as pixels and truncated, so 2.7 gives 2.
            return (int) dp;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int dip2px(float dp, Context context) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp, Context context) {
        return dpToPx(context, dp);
    }

    /** Screen width in pixels; 0 without a context. */
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels; 0 without a context. */
    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }
}
