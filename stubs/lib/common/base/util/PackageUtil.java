// Stand-in for lib.common.base.util.PackageUtil of the maker's common base library (not served):
// asks the package manager whether an app is installed.
package lib.common.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtil {
    private PackageUtil() {
    }

    public static boolean isAppInstalled(Context context, String packageName, int flags) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
