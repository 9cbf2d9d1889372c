/*
 * Runs the wrapped task while holding lock, then wakes every thread waiting on lock and sets it to
 * true.
 */
package live.video.wrap;

import java.util.concurrent.atomic.AtomicBoolean;

public class RunAndNotifyTask implements Runnable {
    public AtomicBoolean lock;
    public Runnable task;

    @Override
    public void run() {
        synchronized (this.lock) {
            this.task.run();
            // Woken waiters regain the monitor only after this block exits, and by then the flag
            // is already true.
            this.lock.notifyAll();
            this.lock.set(true);
        }
    }
}
