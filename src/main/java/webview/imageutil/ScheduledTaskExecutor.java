/*
 * Owns one lazily created instance holding a started HandlerThread and a Handler on its looper;
 * postDelayed queues tasks there.
 */
package webview.imageutil;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs delayed tasks on a single background thread
 */
public final class ScheduledTaskExecutor {
    public static volatile ScheduledTaskExecutor instance = null;
    public volatile Handler workerHandler;
    public volatile Looper workerLooper;
    public HandlerThread workerThread;

    public static ScheduledTaskExecutor getInstance() {
        // Double-checked locking on the volatile field makes concurrent first calls create only
        // one instance.
        if (instance == null) {
            synchronized (ScheduledTaskExecutor.class) {
                if (instance==null) {
                    instance = new ScheduledTaskExecutor();
                }
            }
        }
        return instance;
    }

    public ScheduledTaskExecutor() {
        workerThread = new HandlerThread("ScheduledTask");
        workerThread.start();
        // getLooper blocks until the new thread has prepared its looper.
        workerLooper = workerThread.getLooper();
        workerHandler = new Handler(workerLooper);
    }

    /**
     * Perform a delayed task (remove previous before adding now)
     */
    public boolean postDelayed(Runnable task, long delayMs) {
        // Re-posting the same Runnable restarts its delay. Posting at 0 ms and again at 200 ms
        // with 500 ms runs it once, near 700 ms.
        workerHandler.removeCallbacks(task);
        return workerHandler.postDelayed(task, delayMs);
    }
}
