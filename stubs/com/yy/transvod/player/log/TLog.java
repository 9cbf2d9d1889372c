// Stand-in for com.yy.transvod.player.log.TLog, the "transvod" video player SDK's log (not served):
// writes to the Android log.
package com.yy.transvod.player.log;

import android.util.Log;

public class TLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
