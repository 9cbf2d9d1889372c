/*
 * Runnable that runs command on helper via FfmpegHelper.runCommandAsync when run.
 */
package app.video.editor;

public class FfmpegRetryTask implements Runnable {
    public FfmpegHelper helper;
    public String command;

    @Override
    public void run() {
        FfmpegHelper.runCommandAsync(helper, command);
    }

}
