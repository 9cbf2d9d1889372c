package app.util3;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device description the app sends to its server.
 */
public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    /** "MANUFACTURER&BRAND&MODEL&SDK", e.g. "Google&google&Pixel 5&30". */
    public static String getDeviceInfo(Context context) {
        return String.format(Locale.US, "%s&%s&%s&%d",
                Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT);
    }
}
