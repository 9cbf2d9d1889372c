/*
 * Runnable that runs its command string on its helper through runCommand.
 */
package app.media.ffmpeg;

public class FfmpegCommandTask implements Runnable {

    public VeFfmpegHelper ffmpegHelper;
    public String scaleCommand;
    @Override
    public void run() {
        VeFfmpegHelper.runCommand(ffmpegHelper, scaleCommand);
    }
}
