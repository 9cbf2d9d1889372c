/*
 * Runs the download on the executing thread and posts its boolean result to the callback through
 * ThreadUtils.
 */
package app.filecache;

import app.common.util.thread.ThreadUtils;

public class AlbumCallbackTask implements Runnable {
    public ThreadUtils.Callback callback;
    public FileUtils.DownloadTask source;

    @Override
    public void run() {
        final boolean success;
        success = source.download().res;
        ThreadUtils.postResult(callback, success);
    }
}
