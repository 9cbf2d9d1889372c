/*
 * Runnable that runs its command string on its helper through runCommandAlt.
 */
package app.media.ffmpeg;

public class FfmpegCommandAltTask implements Runnable {

    public VeFfmpegHelper ffmpegHelper;
    public String scaleCommand;
    @Override
    public void run() {
        VeFfmpegHelper.runCommandAlt(ffmpegHelper, scaleCommand);
    }
}
