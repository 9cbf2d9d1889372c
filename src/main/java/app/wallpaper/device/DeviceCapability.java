package app.wallpaper.device;

import android.os.Build;

/**
 * Which devices the live wallpaper's screen-state handling (UserPresentMonitor) supports.
 */
public final class DeviceCapability {

    private DeviceCapability() {
    }

    /**
     * The video wallpaper is set through the live-wallpaper chooser for one component
     * (WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), which Android has from 4.1 (API 16) on.
     */
    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Whether the device sends ACTION_USER_PRESENT once the keyguard is gone (4.2, API 17, on: the
     * lock screen with widgets, after which the wallpaper resumes the video).
     */
    public static boolean isUserPresentSupported() {
        return isDeviceSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
