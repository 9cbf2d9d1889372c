// Stand-in for com.yy.mobile.util.taskexecutor.IYYTaskExecutor from the maker's "yy" mobile SDK,
// which no registry serves: the executor contract YYTaskExecutor's static methods follow.
package com.yy.mobile.util.taskexecutor;

public interface IYYTaskExecutor {

    IQueueTaskExecutor createAQueueExcuter();

    void execute(Runnable runnable, long delay);

    void execute(Runnable runnable, long delay, int priority);

    void execute(Runnable runnable, Runnable postRunnable, long delay);

    void execute(Runnable runnable, Runnable postRunnable, long delay, int priority);

    boolean isMainThread();

    void postIdleRunnableToMainThread(Runnable runnable);

    void postToMainThread(Runnable runnable, long delay);

    void removeRunnableFromMainThread(Runnable runnable);

    void removeTask(Runnable runnable);
}
