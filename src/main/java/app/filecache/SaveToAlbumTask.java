/*
 * Copies source to target on the executing thread and posts the copy's boolean success to the
 * callback through ThreadUtils.
 */
package app.filecache;

import app.common.util.thread.ThreadUtils;

import java.io.File;

public final class SaveToAlbumTask implements Runnable {
    public File source;
    public File target;
    public ThreadUtils.Callback callback;

    @Override
    public void run() {
        final boolean success;
        success = FileUtils.copyFile(source, target);
        ThreadUtils.postResult(callback, success);
    }
}
