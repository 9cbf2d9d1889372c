// Stand-in for com.yy.mobile.util.taskexecutor.IQueueTaskExecutor from the maker's "yy" mobile SDK,
// which no registry serves: an executor that runs its tasks one after another.
package com.yy.mobile.util.taskexecutor;

public interface IQueueTaskExecutor {

    void execute(Runnable runnable, long delay);

    void execute(Runnable runnable, long delay, int priority);

    void execute(Runnable runnable, Runnable postRunnable, long delay);

    void execute(Runnable runnable, Runnable postRunnable, long delay, int priority);

    void removeTask(Runnable runnable);
}
