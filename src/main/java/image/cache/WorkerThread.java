/*
 * Runs work on a named background looper thread; each message handled there runs the current task
 * and reports its boolean result to an optional callback handler.
 */
package image.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class WorkerThread {
  public HandlerThread thread = null;
  
  public WorkerHandler worker = null;
  
  public Handler callbackHandler = null;
  
  public TaskCallback task = null;
  
  public WorkerThread(String name) {
    this.thread = new HandlerThread("ymrsdk_" + name);
    this.thread.start();
    // getLooper blocks until the started thread has prepared its looper, so start must come first.
    this.worker = new WorkerHandler(this.thread.getLooper());
  }
  
  public void post(Runnable r) {
    // After quit the worker is null, and posted runnables are dropped without error.
    if (this.worker != null)
      this.worker.post(r); 
  }
  
  public void quit() {
    if (this.thread != null) {
      this.thread.quit();
      this.thread = null;
    } 
    if (this.worker != null) {
      this.worker.removeCallbacksAndMessages(null);
      this.worker = null;
    } 
  }
  
  public class WorkerHandler extends Handler {
    public WorkerHandler(Looper looper) {
      super(looper);
    }
    
    // Runs the task and reports its result to the callback handler.
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      boolean result = false;
      // Runnables given to post run as message callbacks and bypass this method; only plain
      // messages trigger the task.
      if (WorkerThread.this.task != null) {
        result = WorkerThread.this.task.run();
        WorkerThread.this.task.onResult(result);
      } 
      if (WorkerThread.this.callbackHandler != null) {
        msg = WorkerThread.this.callbackHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // The receiver must read the result under this exact key.
        bundle.putBoolean("resutl", result);
        msg.setData(bundle);
        WorkerThread.this.callbackHandler.sendMessage(msg);
      } 
    }
  }
  
  public static interface TaskCallback {
    boolean run();
    
    void onResult(boolean result);
  }
}
