// Stands in for lib.core.util.system.StatusBarCompat of the maker's base UI library (not served by
// any registry): tells whether the status bar has to keep a solid colour because its font colour
// can't be switched to dark.
package lib.core.util.system;

import android.os.Build;

public final class StatusBarCompat {

    private StatusBarCompat() {
    }

    /** True where the status bar font can't be made dark (before Android 6.0), so a solid colour is used. */
    public static boolean useColorFallback() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
