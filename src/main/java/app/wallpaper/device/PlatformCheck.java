package app.wallpaper.device;

import android.os.Build;

/**
 * Android versions on which the live video wallpaper plays, and those whose screen-state events it
 * has to make up for itself.
 */
public final class PlatformCheck {

    private PlatformCheck() {
    }

    /** The wallpaper engine plays the video where the device is supported (see DeviceCapability). */
    public static boolean isSupported() {
        return DeviceCapability.isDeviceSupported();
    }

    /** A platform the video wallpaper can't play on: the engine keeps still and only polls. */
    public static boolean isRestricted() {
        return !isSupported();
    }

    /**
     * Before Android 8.0 (API 26) a wallpaper engine is not told reliably that the user is back
     * from the lock screen, so the detector's checks are passed on as "user present".
     */
    public static boolean isLegacy() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
