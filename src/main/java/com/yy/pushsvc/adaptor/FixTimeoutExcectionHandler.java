/*
 * On API levels 21 to 23 only, uses reflection to switch off the runtime's finalizer watchdog
 * daemon. It reads the daemon's static INSTANCE. It first tries to clear the "thread" field
 * declared on the daemon's superclass, and calls that superclass's stop() only if clearing the
 * field throws. Every failure is logged through PushLog and swallowed.
 */
package com.yy.pushsvc.adaptor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FixTimeoutExcectionHandler implements IFixHandler {

    private static final String TAG = "FixTimeoutExcectionHandler:";

    public FixTimeoutExcectionHandler() {
    }

    @SuppressLint("LongLogTag")
    @Override
    public void fixed(Object[] args) {
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        //仅在 API 21~23 上禁用 FinalizerWatchdogDaemon
        if (android.os.Build.VERSION_CODES.KITKAT_WATCH < apiLevel && android.os.Build.VERSION_CODES.N > apiLevel) {
            fixed();
        }
    }

    private void fixed() {
        Object instance = null;
        try {
            Class<?> daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instanceField = daemonClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            // INSTANCE is a static field, so the receiver passed to get() is null.
            instance = instanceField.get(null);

            try {
                Field threadField = daemonClass.getSuperclass().getDeclaredField("thread");
                threadField.setAccessible(true);
                threadField.set(instance, null);
            } catch (Throwable e) {
                PushLog.inst().log(TAG + "stopWatchDog, set null occur error:" + Log.getStackTraceString(e));
                try {
                    // Fallback path: reached only when clearing the thread field threw.
                    Method stopMethod = daemonClass.getSuperclass().getDeclaredMethod("stop");
                    stopMethod.setAccessible(true);
                    stopMethod.invoke(instance);
                } catch (Throwable e1) {
                    PushLog.inst().log(TAG + "stopWatchDog, stop occur error:" + Log.getStackTraceString(e1));
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "stopWatchDog, get object occur error:" + Log.getStackTraceString(e));
        }
    }
}
