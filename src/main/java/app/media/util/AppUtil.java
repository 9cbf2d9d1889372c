/*
 * Static helpers: a local-time stamp string, the app's version name read through the package
 * manager, a path's base name, and a time-based throttle whose state is one shared static field.
 */
package app.media.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.util.RuntimeInfo;

public class AppUtil {
    /**
     * Wall-clock millis of the last call to isThrottled that was let through; it starts at 0.
     */
    public static long lastThrottleTime;

    public static String timestampNow() {
        // A new formatter is built per call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String appVersionName() {
        String versionName = null;
        try {
            Context context = RuntimeInfo.getAppContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        // Null when the package lookup throws NameNotFoundException.
        return versionName;
    }

    public static String fileBaseName(String filePath) {
        String fileBaseName = "";
        if (!TextUtils.isEmpty(filePath)) {
            // For "/a/b/song.mp3", start is 5 and end is 9, giving "song". No dot, a trailing dot,
            // or a dot only in a directory (start >= end) gives "".
            int start = filePath.lastIndexOf("/") + 1;
            int end = filePath.lastIndexOf(".");
            if (end >= 0 && end < filePath.length() - 1 && start < end) {
                fileBaseName = filePath.substring(start, end);
            }
        }
        return fileBaseName;
    }

    public static boolean isThrottled(long atLeastMs) {
        long currentTime = System.currentTimeMillis();
        // A throttled call leaves lastThrottleTime unchanged, so the window counts from the last
        // accepted call.
        if (currentTime - lastThrottleTime < atLeastMs) {
            return true;
        }
        lastThrottleTime = currentTime;
        return false;
    }
}
