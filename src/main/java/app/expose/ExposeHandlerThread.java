/*
 * Runs a Looper on its own background thread and feeds it Runnable tasks. Tasks enqueued before
 * the looper exists are held in pendingTasks and reposted in order by onStart; later ones go
 * straight to the Handler. The object monitor hands the looper from run to waiting callers, and
 * onStop drops pending and queued work once the loop ends.
 */
package app.expose;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.yy.mobile.util.log.MLog;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExposeHandlerThread<T extends Runnable> extends Thread{
    public Looper looper;

    public Handler handler;

    public List<T> pendingTasks = new LinkedList<>();

    public synchronized void enqueue(T task) {
        MLog.debug("ExposeHandlerThread", "enqueue():" + task + ", isAlive():" + isAlive());
        if (task == null) {
            return;
        }
        // Posting needs a live thread with a published looper; before that, tasks are held and
        // replayed by onStart.
        if (isAlive() && looper != null) {
            getHandler().post(task);
        } else {
            pendingTasks.add(task);
        }
    }

    @Nullable
    public Handler getHandler() {
        if (!isAlive()) {
            throw new IllegalArgumentException("thread is not start.");
        }

        synchronized (ExposeHandlerThread.this) {
            // Blocks until run publishes the looper and calls notifyAll; wait releases the
            // monitor, so enqueue, which already holds it, can wait here too.
            while (isAlive() && looper == null) {
                try {
                    ExposeHandlerThread.this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (handler == null) {
            handler = new Handler(looper);
        }
        return handler;
    }

    @CallSuper
    public void onStart() {
        MLog.debug("ExposeHandlerThread", "onStart():" + pendingTasks);
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            Iterator<T> itr = pendingTasks.iterator();
            while (itr.hasNext()) {
                T task = itr.next();
                // Runs on this thread after the looper is set, so enqueue posts each task instead
                // of requeueing it.
                enqueue(task);
                itr.remove();
            }
        }
    }

    @CallSuper
    public void onStop() {
        MLog.debug("ExposeHandlerThread", "onStop():" + pendingTasks);
        pendingTasks.clear();
        if (isAlive() && looper != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
    }

    public synchronized void stopSafely() {
        MLog.debug("ExposeHandlerThread", "stopSafely()");
        if (looper == null) {
            return;
        }
        // quitSafely lets messages already due run before the loop returns.
        looper.quitSafely();
    }

    @Override
    public void run() {
        Process.myTid();
        try {
            Looper.prepare();
            synchronized (ExposeHandlerThread.this) {
                looper = Looper.myLooper();
                ExposeHandlerThread.this.notifyAll();
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            onStart();
            Looper.loop();
        } finally {
            onStop();
        }
    }
}
