package app.sdk.media.device.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * What the device's graphics support, read from the OpenGL ES version the system reports.
 */
public final class DeviceFeatureUtils {

    /** GL support flags: bit 0x1 = OpenGL ES 2.0, bit 0x2 = OpenGL ES 3.0 or later. */
    public static final int GL_ES2 = 1;
    public static final int GL_ES3 = 2;

    /** Compressed texture flags: bit 0x2 = ETC1, bit 0x4 = ETC2. */
    public static final int TEXTURE_ETC1 = 2;
    public static final int TEXTURE_ETC2 = 4;

    private DeviceFeatureUtils() {
    }

    private static int glEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info == null ? 0 : info.reqGlEsVersion;
    }

    public static int getGlSupportFlags(Context context) {
        int version = glEsVersion(context);
        int flags = 0;
        if (version >= 0x20000) {
            flags |= GL_ES2;
        }
        if (version >= 0x30000) {
            flags |= GL_ES3;
        }
        return flags;
    }

    /** ETC1 comes with every OpenGL ES 2.0 device, ETC2 with every OpenGL ES 3.0 one. */
    public static int getCompressedTextureTypes(Context context) {
        int gl = getGlSupportFlags(context);
        int flags = 0;
        if ((gl & GL_ES2) != 0) {
            flags |= TEXTURE_ETC1;
        }
        if ((gl & GL_ES3) != 0) {
            flags |= TEXTURE_ETC2;
        }
        return flags;
    }
}
