// Stand-in for com.yy.mobile.util.taskexecutor.YYTaskExecutor from the maker's "yy" mobile SDK,
// which no registry serves. Background tasks run on a shared scheduled thread pool (a delay of
// 0 starts at once); a post-runnable runs on the main thread after its task; main-thread posts go
// through a Handler on the main Looper. The priority argument is accepted and not used: tasks
// start in the order of their due times.
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class YYTaskExecutor {

    /** A Runnable that carries one argument from the poster to run(). */
    public abstract static class RunnableEx implements Runnable {
        private Object arg;

        public Object getArg() {
            return arg;
        }

        public void setArg(Object arg) {
            this.arg = arg;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ScheduledThreadPoolExecutor POOL;
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(factory("YYTaskIO"));
    private static final Map<Runnable, ScheduledFuture<?>> TASKS = new ConcurrentHashMap<>();

    static {
        POOL = new ScheduledThreadPoolExecutor(Math.max(4, HardwareUtil.getCpuCoreCount()), factory("YYTask"));
        POOL.setRemoveOnCancelPolicy(true);
    }

    private YYTaskExecutor() {
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    public static void execute(Runnable runnable) {
        execute(runnable, null, 0, 10);
    }

    public static void execute(Runnable runnable, long delay) {
        execute(runnable, null, delay, 10);
    }

    public static void execute(Runnable runnable, long delay, int priority) {
        execute(runnable, null, delay, priority);
    }

    public static void execute(Runnable runnable, Runnable postRunnable) {
        execute(runnable, postRunnable, 0, 10);
    }

    public static void execute(Runnable runnable, Runnable postRunnable, long delay) {
        execute(runnable, postRunnable, delay, 10);
    }

    public static void execute(final Runnable runnable, final Runnable postRunnable, long delay, int priority) {
        if (runnable == null) {
            return;
        }
        Runnable job = () -> {
            try {
                runnable.run();
            } finally {
                TASKS.remove(runnable);
                if (postRunnable != null) {
                    MAIN.post(postRunnable);
                }
            }
        };
        TASKS.put(runnable, POOL.schedule(job, Math.max(0, delay), TimeUnit.MILLISECONDS));
    }

    /**
     * Cancels the task if it has not started yet.
     */
    public static void removeTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        ScheduledFuture<?> future = TASKS.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }

    public static ExecutorService getIOThreadPool() {
        return IO_POOL;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable runnable) {
        postToMainThread(runnable, 0);
    }

    public static void postToMainThread(Runnable runnable, long delay) {
        if (runnable != null) {
            MAIN.postDelayed(runnable, Math.max(0, delay));
        }
    }

    public static void removeRunnableFromMainThread(Runnable runnable) {
        if (runnable != null) {
            MAIN.removeCallbacks(runnable);
        }
    }

    /**
     * Runs the runnable once the main thread's message queue is idle.
     */
    public static void postIdleRunnableToMainThread(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        MAIN.post(() -> Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runnable.run();
                return false;
            }
        }));
    }

    /**
     * A new executor whose tasks run one at a time, in due-time order.
     */
    public static IQueueTaskExecutor createAQueueExcuter() {
        return new SerialExecutor();
    }

    private static final class SerialExecutor implements IQueueTaskExecutor {
        private final ScheduledExecutorService single = Executors.newSingleThreadScheduledExecutor(factory("YYTaskQueue"));
        private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

        @Override
        public void execute(Runnable runnable, long delay) {
            execute(runnable, null, delay, 10);
        }

        @Override
        public void execute(Runnable runnable, long delay, int priority) {
            execute(runnable, null, delay, priority);
        }

        @Override
        public void execute(Runnable runnable, Runnable postRunnable, long delay) {
            execute(runnable, postRunnable, delay, 10);
        }

        @Override
        public void execute(final Runnable runnable, final Runnable postRunnable, long delay, int priority) {
            if (runnable == null) {
                return;
            }
            Runnable job = () -> {
                try {
                    runnable.run();
                } finally {
                    tasks.remove(runnable);
                    if (postRunnable != null) {
                        MAIN.post(postRunnable);
                    }
                }
            };
            tasks.put(runnable, single.schedule(job, Math.max(0, delay), TimeUnit.MILLISECONDS));
        }

        @Override
        public void removeTask(Runnable runnable) {
            ScheduledFuture<?> future = runnable == null ? null : tasks.remove(runnable);
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
