package app.video.main.ui.camera.edit.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory in bytes, as the ActivityManager reports it.
 */
public final class MemoryUtil {

    private MemoryUtil() {
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Memory still free for apps, in bytes. */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** All memory the system can use, in bytes. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }
}
