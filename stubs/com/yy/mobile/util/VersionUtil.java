// Stand-in for com.yy.mobile.util.VersionUtil of the maker's "yy" mobile SDK (not served by any
// registry): the app's own version, read from the package manager.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class VersionUtil {
    private VersionUtil() {}

    public static final class Ver {
        private final String versionName;

        Ver(String versionName) { this.versionName = versionName == null ? "" : versionName; }

        public String getVersionName() { return versionName; }

        /** The version name without a "-SNAPSHOT" suffix. */
        public String getVersionNameWithoutSnapshot() {
            int i = versionName.indexOf("-SNAPSHOT");
            return i < 0 ? versionName : versionName.substring(0, i);
        }
    }

    /** The installed version of this app; throws when the package manager does not know it. */
    public static Ver getLocalVer(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return new Ver(info.versionName);
    }
}
