/*
 * Media base subclass with an optional executor that release shuts down. Both static helpers pass
 * the command to the given instance's executeCmd and return its result.
 */
package app.video.export;

import com.zalsaza.mediarecord.MediaBase;

import java.util.concurrent.ExecutorService;

public class MediaExecutor extends MediaBase {
    public ExecutorService executor;

    public static boolean execAsyncCommand(MediaExecutor recoder, String command) {
        return recoder.executeCmd(command);
    }

    public static boolean execSyncCommand(MediaExecutor recoder, String command) {
        return recoder.executeCmd(command);
    }

    @Override
    public void release() {
        // Shuts down executor before the base release. A null executor is skipped.
        if (executor != null) {
            executor.shutdownNow();
        }
        super.release();
    }
}
