// Stand-in for the maker's push SDK worker pool (com.yy.pushsvc.core.executor.PushThreadPool), which no
// registry serves: a small thread pool and a hand-off to the main thread. Called members only.
package com.yy.pushsvc.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushThreadPool {
    private static final PushThreadPool POOL = new PushThreadPool();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "yypush-pool");
        t.setDaemon(true);
        return t;
    });

    public static PushThreadPool getPool() {
        return POOL;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void executeOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
