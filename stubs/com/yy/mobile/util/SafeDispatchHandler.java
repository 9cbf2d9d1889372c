// Stand-in for com.yy.mobile.util.SafeDispatchHandler of the YY mobile utility SDK (not served by
// any registry): a Handler whose message handling logs an exception instead of letting it end the
// looper's thread.
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.log.MLog;

public class SafeDispatchHandler extends Handler {

    public SafeDispatchHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            MLog.error("SafeDispatchHandler", e);
        }
    }
}
