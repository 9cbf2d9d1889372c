/*
 * Limits how many immediate tasks run at once on the shared YYTaskExecutor. Tasks with no delay
 * wait in a FIFO list, and startNext moves the head into execution while the running count is
 * under maxConcurrent. Each TaskWrapper reports through onTaskFinished when it ends, normally or
 * by throwing, which frees its slot and starts the next waiting task. Delayed tasks skip the
 * limit, and main-thread and queue-executor calls are forwarded unchanged. runningTasks maps each
 * submitted Runnable to its wrapper so removeTask can cancel it.
 */
package app.util3;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.HardwareUtil;
import com.yy.mobile.util.taskexecutor.IQueueTaskExecutor;
import com.yy.mobile.util.taskexecutor.IYYTaskExecutor;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs immediate tasks through YYTaskExecutor with a concurrency limit; delayed tasks go straight to it.
 */
public class WellatoTaskExecutor implements IYYTaskExecutor {

  /**
   * With a limit of 6, seven immediate tasks start six at once, and the seventh waits until one
   * finishes.
   */
  private final static int maxConcurrent = HardwareUtil.getCpuCoreCount() >= 4 ? 8 : 6;
  private volatile int runningCount = 0;
  /**
   * Guarded by its own monitor; startNext takes it while already holding this.
   */
  private ArrayList<TaskWrapper> pendingTasks = new ArrayList<TaskWrapper>();
  /**
   * Keyed by the caller's Runnable, so a second submission of the same Runnable replaces the first
   * entry.
   */
  private HashMap<Runnable, TaskWrapper> runningTasks = new HashMap<Runnable, TaskWrapper>();

  private void startNext() {
    TaskWrapper startTask = null;
    synchronized (this) {
      // Counting and popping happen under one lock, so two threads cannot both take the last free
      // slot.
      if (runningCount < maxConcurrent) {
        synchronized (pendingTasks) {
          if (pendingTasks.size() > 0) {
            startTask = pendingTasks.get(0);
            pendingTasks.remove(0);
          }
        }

        if (startTask != null) {
          runningCount++;
          // Marks that this wrapper holds a slot, so finishing or removal gives it back exactly
          // once.
          startTask.counted = true;
        }
      }
    }

    if (startTask != null) {
      synchronized (runningTasks) {
        runningTasks.put(startTask.task, startTask);
      }
      // Submitted outside the lock so the executor call does not block other submitters.
      YYTaskExecutor.execute(startTask, startTask.postRunnable, startTask.delay, startTask.priority);
    }
  }

  @Override
  public IQueueTaskExecutor createAQueueExcuter() {
    return new QueueTaskWrapper(YYTaskExecutor.createAQueueExcuter());
  }

  private void onTaskFinished(TaskWrapper task) {
    if (task != null) {
      synchronized (this) {
        if (task.counted) {
          task.counted = false;
          runningCount--;
        }
      }
      synchronized (runningTasks) {
        // Removes the entry only if it still belongs to this wrapper, leaving a newer submission
        // of the same Runnable registered.
        if (runningTasks.get(task.task) == task) {
          runningTasks.remove(task.task);
        }
      }
    }

    // Runs even when task is null, refilling any free slot.
    startNext();
  }

  @Override
  public void execute(Runnable runnable, long delay) {
    execute(runnable, null, delay, 10);
  }

  @Override
  public boolean isMainThread() {
    return YYTaskExecutor.isMainThread();
  }

  @Override
  public void postIdleRunnableToMainThread(Runnable runnable) {
    YYTaskExecutor.postIdleRunnableToMainThread(runnable);
  }

  @Override
  public void postToMainThread(Runnable runnable, long delay) {
    YYTaskExecutor.postToMainThread(runnable, delay);
  }

  @Override
  public void removeRunnableFromMainThread(Runnable runnable) {
    YYTaskExecutor.removeRunnableFromMainThread(runnable);
  }

  @Override
  public void removeTask(Runnable runnable) {
    if (runnable == null)
      return;

    TaskWrapper task = null;
    synchronized (runningTasks) {
      task = runningTasks.get(runnable);
      if (task != null) {
        runningTasks.remove(runnable);
      }
    }

    synchronized (pendingTasks) {
      if (pendingTasks.size() > 0) {
        for (TaskWrapper t : pendingTasks) {
          if (t != null && t.task == runnable) {
            pendingTasks.remove(t);
            // Stopping after the first match is required: continuing the for-each after remove
            // would throw ConcurrentModificationException.
            break;
          }
        }
      }

    }

    // Only a task found in runningTasks is cancelled and gives back its slot; a task that was only
    // pending is just dropped from the list.
    if (task != null) {
      YYTaskExecutor.removeTask(task);
      synchronized (this) {
        if (task.counted) {
          task.counted = false;
          runningCount--;
        }
        if (runningCount < 0) {
          runningCount = 0;
        }
      }
      startNext();
    }
  }

  @Override
  public void execute(Runnable runnable, long delay, int priority) {
    execute(runnable, null, delay, priority);
  }

  @Override
  public void execute(Runnable runnable, Runnable postRuannable, long delay) {
    execute(runnable, postRuannable, delay, 10);
  }

  @Override
  public void execute(Runnable runnable, Runnable postRunnable, long delay, int priority) {

    // Delayed tasks use the one-argument wrapper, so counted stays false and their completion
    // frees no slot; postRunnable goes straight to YYTaskExecutor.
    if (delay > 0) {
      TaskWrapper task = new TaskWrapper(runnable);
      synchronized (runningTasks) {
        runningTasks.put(runnable, task);
      }
      YYTaskExecutor.execute(task, postRunnable, delay, priority);
    } else {
      TaskWrapper task = new TaskWrapper(runnable, postRunnable, delay, priority);
      synchronized (pendingTasks) {
        pendingTasks.add(task);
      }
      startNext();
    }
  }

  public class TaskWrapper implements Runnable {

    Runnable task;
    Runnable postRunnable = null;
    long delay = 0;
    int priority = 10;
    boolean counted = false;

    public TaskWrapper(Runnable task) {
      this.task = task;
    }


    public TaskWrapper(Runnable task, Runnable postRunnable, long delay, int priority) {
      this.task = task;
      this.postRunnable = postRunnable;
      this.delay = delay;
      this.priority = priority;
    }

    @Override
    public void run() {
      // onTaskFinished is called on both paths, so a throwing task still releases its slot before
      // the error is rethrown.
      try {
        if (task != null)
          task.run();
        onTaskFinished(this);
        if (BasicConfig.getInstance().isDebuggable() && task != null) {
          synchronized (WellatoTaskExecutor.this) {
            MLog.info("WellatoExecutor", "onTaskFinished:" + task + "  RunnablesToPost" + pendingTasks.size());
          }
        }
      } catch (Throwable e) {
        onTaskFinished(this);
        MLog.info("WellatoExecutor", "onTaskFinished:" + task + " error:" + e);
        throw e;
      }
    }

  }

  /**
   * Forwards every call to the wrapped queue executor with no concurrency limit.
   */
  static class QueueTaskWrapper implements IQueueTaskExecutor {
    IQueueTaskExecutor delegate;

    QueueTaskWrapper(IQueueTaskExecutor e) {
      delegate = e;
    }

    @Override
    public void execute(Runnable runnable, long delay) {
      delegate.execute(runnable, delay);
    }

    @Override
    public void removeTask(Runnable runnable) {
      delegate.removeTask(runnable);
    }

    @Override
    public void execute(Runnable runnable, long delay, int priority) {
      delegate.execute(runnable, delay, priority);
    }

    @Override
    public void execute(Runnable runnable, Runnable postRunnable, long delay) {
      delegate.execute(runnable, postRunnable, delay);
    }

    @Override
    public void execute(Runnable runnable, Runnable postRunnable, long delay, int priority) {
      delegate.execute(runnable, postRunnable, delay, priority);
    }
  }
}
