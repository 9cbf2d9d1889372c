package com.yy.pushsvc.services.outline;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.yy.pushsvc.core.log.PushLog;

/**
 * Runs the wrapped task on a HandlerThread's Looper and reschedules it with a delay in seconds,
 * clamped to MIN_TIME..MAX_TIME.
 */
public class LoopRunner implements Runnable {


    private static final String TAG = "LoopRunner";

    public static final int MIN_TIME = 15;
    public static final int MAX_TIME = 5 * 60;


    public final Handler handler;
    public volatile Runnable runnable;

    public volatile long lastDelaySec = MIN_TIME;

    public LoopRunner(HandlerThread handlerThread, Runnable runnable) {
        this.runnable = runnable;
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Delay here is in milliseconds, unlike onUpdate.
     */
    public synchronized void onStart(long mIntervalTime) {
        handler.postDelayed(this, mIntervalTime);
    }

    public synchronized void onStop() {
        handler.removeCallbacks(this);
    }

    public synchronized void onUpdate(long lastDelaySec) {
        this.lastDelaySec = lastDelaySec;
        // Removing first keeps at most one run queued. -1 stops the loop; other values are
        // clamped, e.g. 7 gives 15 s and 600 gives 300 s.
        handler.removeCallbacks(this);
        if(this.lastDelaySec != -1L) {
            this.lastDelaySec =  this.lastDelaySec <= MIN_TIME? MIN_TIME:(this.lastDelaySec< MAX_TIME? this.lastDelaySec:MAX_TIME);
            handler.postDelayed(this,  this.lastDelaySec * 1000);
        } else {
            PushLog.inst().log("LoopRunner Current Service Stop, Start On Next AppStart");
        }
    }

    @Override
    public void run() {
        // Catching everything keeps a failing task from killing the Looper thread.
        try {
            if (runnable != null) {
                runnable.run();
            }
        } catch (Throwable e) {
            PushLog.inst().log("LoopRunner, LoopRunner exception:" + Log.getStackTraceString(e));
        }
    }

}
