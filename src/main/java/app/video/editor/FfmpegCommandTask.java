/*
 * Runnable that runs command on helper via FfmpegHelper.runCommandSync, on the thread calling run.
 */
package app.video.editor;

public class FfmpegCommandTask implements Runnable {
    public FfmpegHelper helper;
    public String command;

    @Override
    public void run() {
        FfmpegHelper.runCommandSync(helper, command);
    }

}
