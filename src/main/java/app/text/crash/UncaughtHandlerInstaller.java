/*
 * Replaces the default uncaught-exception handler with one that only logs a TimeoutException
 * raised on the FinalizerWatchdogDaemon thread and passes every other exception to the handler
 * that was set before.
 */
package app.text.crash;

import android.util.Log;

import java.util.concurrent.TimeoutException;

public class UncaughtHandlerInstaller {

    public static volatile boolean installed;
    public static Thread.UncaughtExceptionHandler previousHandler;

    public static void install() {
        installHandler();
    }

    public static void installHandler() {
        // The flag makes repeated calls return early, so the handler is wrapped only once.
        if (installed) return;
        installed = true;
        // Captured before replacement, so the new handler delegates to the earlier one instead of
        // to itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 忽略 FinalizerWatchdogDaemon 的超时异常，其余交给原处理器
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t.getName().equals("FinalizerWatchdogDaemon") && e instanceof TimeoutException) {
                Log.e(t.getName(), "ignore :" + e.getMessage());
            } else {
                previousHandler.uncaughtException(t, e);
            }
        });
    }
}
