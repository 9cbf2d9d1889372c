// Stand-in for the maker's push SDK channel probe (com.yy.pushsvc.util.AppPackageUtil), which no registry
// serves: whether the phone maker's own push channel (Huawei HMS, Xiaomi) can be used.
package com.yy.pushsvc.util;

import android.content.Context;
import android.os.Build;

public class AppPackageUtil {
    public static boolean isSupportHms(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSupportXiaomi(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
