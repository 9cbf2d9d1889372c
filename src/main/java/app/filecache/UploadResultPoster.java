/*
 * Runs the task's upload on the executing thread and passes its result to
 * ThreadUtils.dispatchResult.
 */
package app.filecache;

import app.common.util.thread.ThreadUtils;

public class UploadResultPoster implements Runnable {

    public FileUtils.UploadTask task;
    public ThreadUtils.ResultCallback callback;

    @Override
    public void run() {
        ThreadUtils.dispatchResult(callback, task.upload());
    }
}
