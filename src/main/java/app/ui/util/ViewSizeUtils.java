package app.ui.util;

import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.util.log.MLog;

/**
 * Reads and writes a view's LayoutParams. Every method needs the view to already have
 * LayoutParams, or a NullPointerException follows. setViewMargins also needs MarginLayoutParams,
 * or a ClassCastException follows.
 */
public class ViewSizeUtils {

    public static int getViewHeight(View view) {
        // Returns the requested height, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2), not
        // the measured size.
        return view.getLayoutParams().height;
    }

    public static void setViewSize(View view, float width, float height) {
        MLog.debug("ViewSizeUtils", "view %s, width = %s, height = %s", view, width, height);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Floats are truncated toward zero, so 10.9 becomes 10.
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        // The params are set again so that the view requests a new layout.
        view.setLayoutParams(layoutParams);
    }

    public static <T> void setViewMargins(View view, int left, int top, int right, int bottom) {
        final ViewGroup.MarginLayoutParams tParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        tParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(tParams);
    }
}
