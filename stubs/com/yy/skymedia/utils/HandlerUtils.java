package com.yy.skymedia.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/*
 * Stand-in for the media SDK's handler helper (com.yy.skymedia.utils.HandlerUtils): runs a runnable
 * on a handler's thread and waits until it has finished (directly when already on that thread).
 */
public final class HandlerUtils {
    private HandlerUtils() {
    }

    public static void postRunnableAndWaitFinish(Handler handler, final Runnable runnable) {
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!posted) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
