// Stand-in for the maker's push SDK log file helper (com.yy.pushsvc.util.PushFileHelper), which no
// registry serves: keeps the folder the SDK's log goes to.
package com.yy.pushsvc.util;

import android.content.Context;

import java.io.File;

public class PushFileHelper {
    private static final PushFileHelper INSTANCE = new PushFileHelper();
    private volatile String logDir;

    public static PushFileHelper instance() {
        return INSTANCE;
    }

    public PushFileHelper init(Context context) {
        return this;
    }

    public void setLogConfig(String dir) {
        logDir = dir;
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }
}
