// Stand-in for the maker's push SDK ROM probe (com.yy.pushsvc.util.RomUtils), which no registry serves:
// the phone's build display name.
package com.yy.pushsvc.util;

import android.os.Build;

public class RomUtils {
    public static class RomInfo {
        public String display() {
            return Build.MANUFACTURER + " " + Build.DISPLAY;
        }
    }

    public static RomInfo getRomInfo() {
        return new RomInfo();
    }
}
