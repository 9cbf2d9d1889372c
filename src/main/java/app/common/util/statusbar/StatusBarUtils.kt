package app.common.util.statusbar

import android.os.Build

/**
 * Status-bar helpers for activities that draw under a transparent status bar.
 */
object StatusBarUtils {

    /**
     * True where the system cannot switch the status-bar icons to a dark colour
     * (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR arrived with Android 6.0, API 23).
     */
    @JvmStatic
    fun isDarkFontUnsupported(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}
