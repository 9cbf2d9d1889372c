// Stand-in for the maker's push SDK logger (com.yy.pushsvc.core.log.PushLog), which no registry serves:
// hands each line to the log hook the app set on YYPush, else to the Android log.
package com.yy.pushsvc.core.log;

import android.util.Log;

public class PushLog {
    private static final PushLog INSTANCE = new PushLog();
    private volatile ILogHandler handler;

    public static PushLog inst() {
        return INSTANCE;
    }

    public void setLogHandler(ILogHandler handler) {
        this.handler = handler;
    }

    public void log(String msg) {
        ILogHandler h = handler;
        if (h != null) {
            h.log(msg);
        } else {
            Log.i("YYPush", msg);
        }
    }
}
