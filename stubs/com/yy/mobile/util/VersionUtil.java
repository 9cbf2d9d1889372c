// Stand-in for com.yy.mobile.util.VersionUtil from the maker's "yy" mobile SDK, which no registry
// serves: the installed app's version name, read from the PackageManager.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class VersionUtil {

    private static final String SNAPSHOT = "-SNAPSHOT";

    private VersionUtil() {
    }

    /** The app's version name as installed ("" when the package can't be read). */
    public static String getLocalName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static Ver getLocalVer(Context context) {
        return new Ver(getLocalName(context));
    }

    /** A version name such as "1.2.3-SNAPSHOT". */
    public static final class Ver {
        private final String name;

        public Ver(String name) {
            this.name = name == null ? "" : name;
        }

        public String getVersionName() {
            return name;
        }

        /** The version name without a trailing "-SNAPSHOT" marker. */
        public String getVersionNameWithoutSnapshot() {
            return name.endsWith(SNAPSHOT) ? name.substring(0, name.length() - SNAPSHOT.length()) : name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
