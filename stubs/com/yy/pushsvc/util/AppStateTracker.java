// Stand-in for the maker's push SDK foreground probe (com.yy.pushsvc.util.AppStateTracker), which no
// registry serves: whether this process has no activity in the foreground.
package com.yy.pushsvc.util;

import android.app.ActivityManager;

public class AppStateTracker {
    public static boolean isAppOnBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
